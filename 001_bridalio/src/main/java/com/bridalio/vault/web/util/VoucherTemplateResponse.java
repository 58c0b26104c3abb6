/*
 * Holds a template stream, the vouchers to merge into it, the download filename and an export
 * format name. VouchersTemplateResponseUtil reads it through the getters, and nothing here changes
 * the fields after construction.
 */
package com.bridalio.vault.web.util;

import com.bridalio.vault.voucher.Voucher;

import java.io.InputStream;
import java.util.List;

public class VoucherTemplateResponse {
	private String filename;
	private InputStream template;
	private List<Voucher> vouchers;
	private String exportFormat;

	/**
	 * The no-argument constructor leaves every field null.
	 */
	public VoucherTemplateResponse() {
	}

	public VoucherTemplateResponse(String filename, InputStream template, List<Voucher> vouchers, String exportFormat) {
		this.filename = filename;
		this.template = template;
		this.vouchers = vouchers;
		this.exportFormat = exportFormat;
	}

	public String getFilename() {
		return filename;
	}

	public InputStream getTemplate() {
		return template;
	}

	public List<Voucher> getVouchers() {
		return vouchers;
	}

	public String getExportFormat() {
		return exportFormat;
	}

}
