/*
 * Carries and validates the admin input for generating a batch of vouchers, then hands the
 * expiration date on as a UTC instant.
 */
package com.bridalio.vault.web.admin.manage.voucher.command;

import java.math.BigDecimal;

import javax.validation.constraints.Digits;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;

public class GenerateVouchersCommand {

    /**
     * Bean Validation treats a null count as valid, so only a supplied value is held to 1 through
     * 1000.
     */
    @Min(value = 1, message = "min")
    @Max(value = 1000, message = "max")
    private Integer count;
    @NotNull
    @Min(value = 0, message = "min")
    @Digits(integer = 14, fraction = 6)
    private BigDecimal amount;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate expirationDate;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Bound as a date-only value but read as UTC midnight of that day; an unset date gives null.
     */
    public DateTime getExpirationDate() {
        return expirationDate != null ? expirationDate.toDateTimeAtStartOfDay(DateTimeZone.UTC) : null;
    }

    public void setExpirationDate(LocalDate expirationDate) {
        this.expirationDate = expirationDate;
    }
}
