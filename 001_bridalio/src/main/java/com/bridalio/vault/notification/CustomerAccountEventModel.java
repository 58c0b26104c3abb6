/*
 * Turns a customer money account event into display values: signed personal and virtual amounts,
 * merchant name, customer lookup key, date and a localized description, each read back as a
 * formatted or HTML-escaped string. An instance built with only locale, formatter and describer
 * can act as a factory, because its toModel function builds one full model per event and hands on
 * the same three collaborators. The event constructor copies the overall balance change first,
 * since the personal and virtual amounts take their sign from it. Setters store raw values, and
 * the getters format them later with the held locale.
 */
package com.bridalio.vault.notification;

import com.google.common.base.Function;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.PersonalBalanceChangeEvent;
import com.bridalio.vault.domain.audit.VirtualBalanceChangeEvent;
import com.bridalio.vault.util.CustomerMoneyEventDescriber;
import com.bridalio.vault.web.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.format.datetime.joda.DateTimeFormatterFactory;

public class CustomerAccountEventModel {

	private NumberFormatter numberFormatter;
	
	private CustomerMoneyEventDescriber moneyEventDescriber;
	
	private Locale locale;
	 /**
     * Transforms an event into a model using this model's locale, formatter and describer.
     */
    public Function<CustomerMoneyAccountEvent, CustomerAccountEventModel> toModel = new Function<CustomerMoneyAccountEvent, CustomerAccountEventModel>() {

        @Override
        public CustomerAccountEventModel apply(CustomerMoneyAccountEvent input) {
            // Each call reads this instance's locale, formatter and describer at call time, so
            // every model it produces shares them.
            return new CustomerAccountEventModel(input, locale, numberFormatter, moneyEventDescriber);
        }
    };
	
	private DateTime date;
	private BigDecimal balanceChange;
	private BigDecimal personalAmount;
	private BigDecimal virtualAmount;
	private String customerUsername;
	private String merchantName;
	private String description;
	
	/**
	 * Creates model with some of attributes set.
	 * 
	 * @param locale
	 * @param numberFormatter
	 * @param moneyEventDescriber
	 */
	public CustomerAccountEventModel(Locale locale, NumberFormatter numberFormatter, CustomerMoneyEventDescriber moneyEventDescriber) {
		// A null locale falls back to the JVM default locale, so the formatting getters have one
		// to use.
		this.locale = ObjectUtils.defaultIfNull(locale, Locale.getDefault());
		this.numberFormatter = numberFormatter;
		this.moneyEventDescriber = moneyEventDescriber;
	}
	
	/**
	 * Creates model for given event.
	 * 
	 * @param event
	 * @param locale
	 * @param numberFormatter
	 * @param moneyEventDescriber
	 */
	public CustomerAccountEventModel(CustomerMoneyAccountEvent event, Locale locale, NumberFormatter numberFormatter, CustomerMoneyEventDescriber moneyEventDescriber) {
		this(locale, numberFormatter, moneyEventDescriber);
		// Must run before the next two lines: both helpers read balanceChange to choose a sign,
		// and with the field still null their compareTo call would throw.
		this.balanceChange = event.getBalanceChange();
		this.personalAmount = getPersonalBalanceChange(event);
		this.virtualAmount = getVirtualBalanceChange(event);
		this.merchantName = getMerchantAccountName(event);
		this.customerUsername = event.getCustomer().getLookupKey();
		this.date = event.getDate();
		// The description is computed once here from the event; a later setDescription replaces
		// it.
		this.description = moneyEventDescriber.describe(event, locale);
	}

	public String getAmount() {
		// The stored BigDecimal stays unformatted; it is printed in the held locale only when
		// read.
		return numberFormatter.print(balanceChange, locale);
	}

	public void setAmount(BigDecimal balanceChange) {
		this.balanceChange = balanceChange;
	}
	
	public String getPersonalAmount() {
		return numberFormatter.print(personalAmount, locale);
	}

	public void setPersonalAmount(BigDecimal personalAmount) {
		this.personalAmount = personalAmount;
	}
	
	public String getVirtualAmount() {
		return numberFormatter.print(virtualAmount, locale);
	}

	public void setVirtualAmount(BigDecimal virtualAmount) {
		this.virtualAmount = virtualAmount;
	}

	public String getDescription() {
		// Escaping happens on read, not on set, so the field keeps the raw text and each read
		// returns it escaped for HTML.
		return StringEscapeUtils.escapeHtml(description);
	}

	public String getCustomerUsername() {
		return StringEscapeUtils.escapeHtml(customerUsername);
	}
	
	public void setCustomerUsername(String customerUsername) {
		this.customerUsername = customerUsername;
	}
	
	public String getDate() {
    	// A new formatter is built on every call, using the JVM default time zone at minute
    	// precision, so seconds are dropped and the output moves if the default zone changes.
    	DateTimeFormatterFactory f = new DateTimeFormatterFactory();
    	f.setTimeZone(TimeZone.getDefault());
    	f.setPattern("yyyy-MM-dd HH:mm");
    	DateTimeFormatter df = f.createDateTimeFormatter();
        return df.print(date);
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMerchantName() {
		return StringEscapeUtils.escapeHtml(merchantName);
	}
	
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	private String getMerchantAccountName(CustomerMoneyAccountEvent event) {
		if (event instanceof MerchantAccountEvent && ((MerchantAccountEvent) event).getMerchantAccount() != null) {
			return ((MerchantAccountEvent) event).getMerchantAccount().getName();
		} else {
			// Events with no merchant account yield an empty string rather than null, so
			// getMerchantName returns "".
			return "";
		}
	}

	private BigDecimal getVirtualBalanceChange(CustomerMoneyAccountEvent event) {
		if (event instanceof VirtualBalanceChangeEvent) {
			// The sign follows the total change. With balanceChange -10 and a virtual amount of 4,
			// the stored value is -4. With a zero or positive total, the amount is kept as it is.
			return balanceChange.compareTo(BigDecimal.ZERO) == -1 ? ((VirtualBalanceChangeEvent) event).getVirtualAmount().negate() : ((VirtualBalanceChangeEvent) event).getVirtualAmount();
		} else {
			// Events without a virtual part report zero rather than null, so getVirtualAmount
			// still has a number to format.
			return BigDecimal.ZERO;
		}
	}

	private BigDecimal getPersonalBalanceChange(CustomerMoneyAccountEvent event) {
		if (event instanceof PersonalBalanceChangeEvent) {
			// Same sign rule as the virtual amount. With balanceChange -25 and a personal amount
			// of 25, the stored value is -25.
			return balanceChange.compareTo(BigDecimal.ZERO) == -1 ? ((PersonalBalanceChangeEvent) event).getPersonalAmount().negate() : ((PersonalBalanceChangeEvent) event).getPersonalAmount();
		} else {
			return BigDecimal.ZERO;
		}
	}
}
