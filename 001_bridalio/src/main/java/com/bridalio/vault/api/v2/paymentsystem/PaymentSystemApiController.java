/*
 * Exposes an admin-only REST API for reading and changing payment-system settings. At startup,
 * initialize builds a fixed map from setting names to suppliers, each reading the current value
 * from a service, the configuration or an injected flag. The GET endpoint selects entries from
 * that map and evaluates them. The PUT configuration endpoint validates a currency code before
 * storing it, and the license endpoint only logs its payload.
 */
package com.bridalio.vault.api.v2.paymentsystem;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.paymentgateway.PaymentGatewayPluginManagementService;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderRegistrar;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v2/payment-system", produces = MediaType.APPLICATION_JSON_VALUE)
@Secured("ROLE_API_ADMIN")
@ControllerDoc("payment-system")
public class PaymentSystemApiController {
	private static Logger logger = LoggerFactory.getLogger(PaymentSystemApiController.class);

	@Autowired
	private ConfigurationService configuration;
	
	@Autowired
	private PaymentGatewayPluginManagementService paymentGatewayPluginManagementService;
	
	@Autowired
	private TransactionProcessingService transactionProcessingService;
	
	@Autowired
	private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
	
	/**
	 * Injected by qualifier name, so whichever bean is registered under that name decides whether
	 * account balances are held here; it is unboxed in isUsedRegistrablePaymentProvider.
	 */
	@Autowired
	@Qualifier("holdsMoneyAccountBalance")
	private Boolean holdsMoneyAccountBalance;

	/**
	 * Optional dependency that stays null when no factory bean exists, which
	 * isUsedRegistrablePaymentProvider checks before use.
	 */
	@Autowired(required = false)
	private PaymentProviderFactory paymentProviderFactory;
	
	/**
	 * Filled once in initialize and only read afterwards; values are suppliers so each request
	 * sees current state rather than a startup snapshot.
	 */
	private Map<String, Supplier<Object>> configurationSuppliers;
	
	@PostConstruct
	public void initialize() {
		// The lambdas read injected fields, so this must run after injection, which @PostConstruct
		// ensures. ImmutableMap keeps insertion order, so responses list keys in this order, and
		// build throws if a key is put twice.
		ImmutableMap.Builder<String,Supplier<Object>> builder = ImmutableMap.builder();
		builder.put("holdsMoneyAccountBalance", () -> holdsMoneyAccountBalance);
		builder.put("supportsRefunds", () -> transactionProcessingService.supportsRefunds());
		builder.put("currencyCode", () -> configuration.getProperty(ConfigurationProperties.CURRENCY));
		// True only when at least one gateway plugin is enabled; a count of 0 gives false.
		builder.put("paymentGatewaysAvailable", () -> paymentGatewayPluginManagementService.getEnabledPaymentGatewayCount() > 0);
		builder.put("usedRegistrablePaymentProvider", () -> isUsedRegistrablePaymentProvider());
		builder.put("supportDeposits", () -> depositAndWithdrawalService.supportsDeposits());
		
		this.configurationSuppliers = builder.build();
	}

	/**
	 * Returns the configuration item. If the keys are specified, the method
	 * will return only configuration items with specified keys. Otherwise it
	 * returns all configuration items available.
	 *
	 * Example of requested data
	 * <quote>
	 * {
	 *   "holdsMoneyAccountBalance": true,
	 *   "supportsRefunds": false,
	 *   "currencyCode": null,
	 *   "paymentGatewaysAvailable": false,
	 *   "usedRegistrablePaymentProvider": true,
	 *   "supportDeposits": false
	 * }
	 * </quote>
	 *
	 * @param keys the option keys to be returned
	 * @return key-value list of requested options
	 */
	@RequestMapping(value = "/configuration", method = RequestMethod.GET)
	public Map<String, Object> getConfiguration(@RequestParam(value = "key", required = false) List<String> keys) {
		// With no key parameter every setting is returned; otherwise keys match exactly, unknown
		// keys are dropped silently and an empty list yields an empty map. For
		// key=currencyCode&key=foo only currencyCode survives.
		Map<String, Supplier<Object>> configuration = keys == null ? configurationSuppliers : Maps.filterKeys(configurationSuppliers, Predicates.in(keys));
		// transformValues returns a lazy view, so each supplier runs when the map is read during
		// response serialization, not here.
		return Maps.transformValues(configuration ,Supplier::get);
	}

	/**
	 * Update configuration. Validates and stores the currency code.
	 * 
	 * @param request payload wrapper
	 */
	@RequestMapping(value = "/configuration", method = RequestMethod.PUT)
	public void updateConfiguration(@RequestBody UpdateConfigurationRequest request) {
		// Validation runs first so an invalid code never reaches the stored property.
		checkCurrency(request.getCurrencyCode());
		
		configuration.updateProperty(ConfigurationProperties.CURRENCY, request.getCurrencyCode());
	}

	/**
	 * Accepts a license upload and only logs it; the supplied license is ignored.
	 *
	 * @param request payload wrapper
	 */
	@RequestMapping(value = "/license", method = RequestMethod.PUT)
	public void updateLicense(@RequestBody UpdateLicenseRequest request) {
		logger.info("Received new license file {}. Ignoring it since we switched to pull", request.license);
	}
	
	/**
	 * Throws IllegalInputException for null or for any string Currency.getInstance rejects as an
	 * ISO 4217 code; otherwise returns with no effect.
	 */
	private void checkCurrency(String currency) {
		if (currency == null){
			throw new IllegalInputException("'currency' cannot be null", null);
		}
		
		try {
			Currency.getInstance(currency);
		} catch (IllegalArgumentException e) {
			throw new IllegalInputException("invalid currency [" + currency + "]", null);
		}
	}
	
	/**
	 * Unknown JSON fields are ignored, so a payload carrying other settings still binds; a missing
	 * currencyCode leaves the field null, which checkCurrency rejects.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UpdateConfigurationRequest {
		private String currencyCode;

		public String getCurrencyCode() {
			return currencyCode;
		}

		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UpdateLicenseRequest {
		private String license;

		public String getLicense() {
			return license;
		}

		public void setLicense(String license) {
			this.license = license;
		}
	}
	
	/**
	 * All three conditions must hold: balances not held locally, a factory present, and its
	 * provider implementing PaymentProviderRegistrar. The null check short-circuits before
	 * getPaymentProvider is called.
	 */
	public boolean isUsedRegistrablePaymentProvider() {
		return !holdsMoneyAccountBalance && paymentProviderFactory != null
				&& paymentProviderFactory.getPaymentProvider() instanceof PaymentProviderRegistrar;
	}
}
