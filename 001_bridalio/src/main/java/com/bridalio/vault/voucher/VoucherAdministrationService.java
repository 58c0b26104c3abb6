/*
 * Declares the voucher administration operations: filtered paging, bulk generation and import,
 * removal by id, date-based change queries, single creation, and selection of vouchers for a
 * template export.
 */
package com.bridalio.vault.voucher;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.Operator;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.web.multipart.MultipartFile;

public interface VoucherAdministrationService {
    /**
     * Each criterion narrows the result, and the BaseFilter carries the paging and sorting options
     * used to build the FilterResult.
     */
    FilterResult<Voucher> filterVouchers(String code, BigDecimal amount, Operator operator, VoucherState state, DateTime fromDate,
                                         DateTime toDate, BaseFilter filter);

    void generateVouchers(BigDecimal amount, Integer count, DateTime expirationDate);

    int importVouchers(InputStream inputStream);

    void removeVouchers(List<Long> voucherIdsToRemove);

    /**
     * New vouchers and updated vouchers are queried separately, each from the given date.
     */
    List<Voucher> findNewVouchersSince(DateTime date);
    List<Voucher> findVouchersUpdatedSince(DateTime date);

    void createVoucher(String code, BigDecimal amount, DateTime expirationDate);

    /**
     * The flag chooses between the fromDate criterion and the explicit id list when choosing the
     * vouchers to export.
     */
    List<Voucher> getVouchersToTemplate(boolean exportSinceDate, DateTime fromDate, List<Long> voucherIds, MultipartFile template);
}
