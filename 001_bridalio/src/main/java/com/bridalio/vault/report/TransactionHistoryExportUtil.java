/*
 * Turns a partial money account event into a nine-cell export row and then into CSV-ready strings.
 * transformTransactions fills the cells in the order given by getHeader, and CONVERT_CSV_ROWS
 * converts each cell through convertInput before stripping control characters.
 */
package com.bridalio.vault.report;

import com.google.common.base.CharMatcher;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.domain.audit.PartialCustomerMoneyAccountEvent;
import com.bridalio.vault.util.PartialCustomerMoneyEventDescriber;

import java.util.Arrays;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.core.convert.ConversionService;

class TransactionHistoryExportUtil {

    /**
     * Removes ISO control characters such as line breaks and tabs from the converted text, so a
     * multi-line description cannot split one record across lines.
     */
    final Function<Object, String> CONVERT_CSV_ROW = input -> CharMatcher.JAVA_ISO_CONTROL.removeFrom(convertInput(input));
    final Function<Object[], String[]> CONVERT_CSV_ROWS = input -> Arrays
            .stream(input)
            .map(CONVERT_CSV_ROW)
            .toArray(String[]::new);
    private final ConversionService conversionService;
    private final PartialCustomerMoneyEventDescriber moneyEventDescriber;

    TransactionHistoryExportUtil(ConversionService conversionService, PartialCustomerMoneyEventDescriber moneyEventDescriber) {
        this.conversionService = conversionService;
        this.moneyEventDescriber = moneyEventDescriber;
    }

    /**
     * Column order here must match the cell order in transformTransactions.
     */
    String[] getHeader() {
        return new String[]{"ID", "Type", "Balance change", "Final personal balance", "Final virtual balance", "Date", "Description", "Customer username", "Merchant name"};
    }

    Object[] transformTransactions(PartialCustomerMoneyAccountEvent transaction) {
        // Nine cells are filled in header order; the type cell is already translated through
        // L10n.tr, and the description comes from the describer.
        int i = 0;
        Object[] res = new Object[9];
        res[i++]=transaction.getId();
        res[i++]=L10n.tr(transaction.getType().getMessageId());
        res[i++]=transaction.getBalanceChange();
        res[i++]=transaction.getFinalPersonalBalance();
        res[i++]=transaction.getFinalVirtualBalance();
        res[i++]=transaction.getDate();
        res[i++]=moneyEventDescriber.describe(transaction);
        res[i++]=transaction.getCustomerLookupKey();
        res[i++]= transaction.getMerchantName();

        return res;
    }

    private String convertInput(Object input) {
        // Null becomes an empty cell; a DateTime is shifted to the JVM default zone and printed to
        // the minute; Long and Integer use toString; anything else goes through the
        // ConversionService.
        if (input == null) {
            return "";
        } else if (input instanceof DateTime) {
            return ((DateTime) input).toDateTime(DateTimeZone.getDefault()).toString("yyyy-MM-dd HH:mm");
        } else if ( (input instanceof Long) || (input instanceof Integer)) {
            return input.toString();
        } else {
            return conversionService.convert(input, String.class);
        }
    }
}
