/*
 * Builds a CSV response with one row per voucher holding code, amount and expiration date,
 * optionally preceded by a header row.
 */
package com.bridalio.vault.web.admin.manage.voucher.model;

import com.google.common.collect.Lists;
import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.web.util.CsvResponse;

import java.util.ArrayList;
import java.util.List;

public class NewVoucherExportModel extends CsvResponse {

	public NewVoucherExportModel(String filename, List<Voucher> vouchers, boolean addHeader) {
		super(filename);

		List<Object[]> rows = new ArrayList<>();

		if (addHeader) {
			addHeader(rows);
		}

		// Lists.transform gives a lazy view; addAll copies its converted rows into the list at
		// this point, in the vouchers' order.
		rows.addAll(getTransformedVouchers(vouchers));

		setRows(rows);
	}

	private void addHeader(List<Object[]> rows) {
		rows.add(new Object[] { "Code", "Amount", "Expiration date" });
	}

	private List<Object[]> getTransformedVouchers(List<Voucher> vouchers) {
		return Lists.transform(vouchers, voucher -> new Object[] { voucher.getCode(), voucher.getAmount(),
				voucher.getExpirationDate() });
	}

}
