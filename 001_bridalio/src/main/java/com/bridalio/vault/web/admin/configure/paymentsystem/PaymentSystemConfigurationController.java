/*
 * Backs the admin pages under /configure/payment-system. Each GET handler fills a command object
 * from ConfigurationService or QuotaIdentifierService, passes it through PostedArgumentMapper and
 * returns a view name. Each POST handler takes a validated command, forwards its values to
 * PaymentSystemConfigurationService or QuotaIdentifierService, reports a localized success message
 * and returns a servletRelative view name for a page of this controller. The SMTP and
 * external-provider pages depend on the authentication.type and paymentSystem.type properties.
 * When their mode is off, both the GET and the POST handler return the main page's view name
 * without reading or saving anything.
 */
package com.bridalio.vault.web.admin.configure.paymentsystem;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.web.spring.postredirectget.PostedArgumentMapper;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedStringsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.usermanagement.UserManagementType;
import com.bridalio.vault.service.administration.PaymentSystemConfigurationService;
import com.bridalio.vault.service.transaction.NumberOfRefunds;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.admin.configure.notifications.command.SmtpConfigurationCommand;
import com.bridalio.vault.web.admin.configure.paymentsystem.command.EditPaymentConfigurationCommand;
import com.bridalio.vault.web.admin.configure.paymentsystem.command.ExternalPaymentProviderCommand;
import com.bridalio.vault.web.admin.configure.paymentsystem.model.QuotaIdentifierModel;

import java.math.BigDecimal;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for payment system configuration.
 */
@Controller
@RequestMapping("/configure/payment-system")
public class PaymentSystemConfigurationController {

	/**
	 * The SpEL expression compares the resolved property text with 'external-payment-system' as an
	 * exact string. Only that value makes the field true; any other value, including one that
	 * differs only in case, leaves it false.
	 */
	@Value("#{'${paymentSystem.type}' == 'external-payment-system'}")
	private boolean isUsedExternalPaymentSystem;
	/**
	 * Kept as the raw property string and converted with UserManagementType.getUserManagementType
	 * wherever it is needed, here and in isUsedStandaloneUserManagement.
	 */
	@Value("${authentication.type}")
	private String userManagementType;
	@Autowired
	private ConfigurationService configuration;
	@Autowired
	private PaymentSystemConfigurationService configurationService;
	@Autowired
	private QuotaIdentifierService quotaIdentifierService;

	@RequestMapping(method = RequestMethod.GET)
	public String viewPaymentSystemConfiguration(final Model model, final PostedArgumentMapper mapper) {
		// A fresh command is built on every request, so the form always starts from the currently
		// stored configuration values.
		final EditPaymentConfigurationCommand command = new EditPaymentConfigurationCommand();

		command.setVat(configuration.getProperty(ConfigurationProperties.VAT));
		command.setInitialAccountBalance(configuration.getProperty(ConfigurationProperties.INITIAL_ACCOUNT_BALANCE));
		command.setMaximumAccountBalance(configuration.getProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE));
		command.setNumberOfRefunds(configuration.getProperty(ConfigurationProperties.NUMBER_OF_ALLOWED_REFUNDS));
		command.setRefund(configuration.getProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_VALUE));
		command.setRefundUnitType(
				configuration.getProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_TYPE));
		command.setOverdrawStrategy(
				configuration.getProperty(ConfigurationProperties.TRANSACTION_OVERDRAW_STRATEGY));
		// This value comes from the startup property rather than from ConfigurationService.
		// editPaymentSystemConfiguration does not pass it to updateConfiguration, so it is shown
		// but not saved through this page.
		command.setUserManagementType(UserManagementType.getUserManagementType(userManagementType));
		// The admin group id is also absent from the updateConfiguration call below; only the cash
		// desk operator group id is sent back.
		command.setAdminGroupId(configuration.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_ADMIN_GROUP_ID));
		command.setCashdeskOperatorGroupId(configuration.getProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_CASH_DESK_OPERATOR_GROUP_ID));
		command.setReservationExpirationIntervalHours(configuration.getProperty(ConfigurationProperties.RESERVATION_EXPIRATION_INTERVAL_HOURS));
		command.setOpenDepositExpirationIntervalDays(configuration.getProperty(ConfigurationProperties.OPEN_DEPOSIT_EXPIRATION_INTERVAL_DAYS));
		command.setFractionDigits(configuration.getProperty(ConfigurationProperties.FRACTION_DIGITS));

		model.addAttribute("command", mapper.mapPostedValues(command));

		return "configure/payment-system/payment-system";
	}

	@RequestMapping(value = "/quota-identifiers", method = RequestMethod.GET)
	public String viewQuotaIdentifiersConfiguration(final Model model) {
		// mapToModel wraps each identifier returned by findAll in a QuotaIdentifierModel through
		// its constructor reference.
		model.addAttribute("identifiers", ControllerUtilities
				.mapToModel(quotaIdentifierService.findAll(), QuotaIdentifierModel::new));
		return "configure/payment-system/quota-identifiers";
	}

	@RequestMapping(value = "/smtp-configuration", method = RequestMethod.GET)
	public String viewSmtpConfiguration(final Model model, final PostedArgumentMapper mapper) {
		// Outside standalone user management the SMTP configuration is never read. The request
		// gets the main page's view name instead.
		if (isUsedStandaloneUserManagement()) {
			model.addAttribute("smtpConfiguration",
					mapper.mapPostedValues(SmtpConfigurationCommand.of(configurationService.getSmtpConfiguration())));
			return "configure/payment-system/smtp-configuration";
		}
		return "servletRelative:/configure/payment-system";
	}

	@RequestMapping(value = "/external-payment-provider", method = RequestMethod.GET)
	public String externalPaymentProviderConfiguration(final Model model, final PostedArgumentMapper mapper) {
		// The check runs before any provider property is read, so with another payment system type
		// nothing of the provider configuration is loaded.
		if (!isUsedExternalPaymentSystem) {
			return "servletRelative:/configure/payment-system";
		}
		final ExternalPaymentProviderCommand command = new ExternalPaymentProviderCommand();
		command.setName(configuration.getProperty(ConfigurationProperties.EXTERNAL_PAYMENT_PROVIDER_NAME));
		command.setIconUrl(configuration.getProperty(ConfigurationProperties.EXTERNAL_PAYMENT_PROVIDER_ICON_URL));

		model.addAttribute("provider", mapper.mapPostedValues(command));

		return "configure/payment-system/external-payment-provider";
	}

	@RequestMapping(method = RequestMethod.POST)
	public String editPaymentSystemConfiguration(@Valid final EditPaymentConfigurationCommand command) {
		// The arguments are positional and must follow the order of updateConfiguration's
		// parameters. fractionDigits comes first here, although the GET handler sets it last;
		// swapping two values of the same type would store them under the wrong settings.
		configurationService.updateConfiguration(command.getFractionDigits(),
				command.getVat(),
				command.getInitialAccountBalance(),
				command.getMaximumAccountBalance(),
				command.getNumberOfRefunds(),
				command.getRefund(),
				command.getRefundUnitType(),
				command.getOverdrawStrategy(),
				command.getCashdeskOperatorGroupId(),
				command.getReservationExpirationIntervalHours(),
				command.getOpenDepositExpirationIntervalDays());
		// This runs only after updateConfiguration returns. If the update throws, no success
		// message is reported.
		ControllerUtilities.reportSuccess(L10n.messageId("Configuration has been saved."));

		return "servletRelative:/configure/payment-system";
	}

	/**
	 * Both quota-identifier POST handlers share this URL; the action request parameter (ADD or
	 * REMOVE) selects which one runs.
	 */
	@RequestMapping(value = "/quota-identifiers", method = RequestMethod.POST, params = "action=ADD")
	public String addQuotaIdentifiers(@RequestParam final String newQuotaIdentifiers) {
		// isBlank is true for empty or whitespace-only input, so nothing is added and no message
		// is shown, yet the same view name is still returned.
		if (!StringUtils.isBlank(newQuotaIdentifiers)) {
			// The whole submitted text goes to the service unsplit; any parsing into separate
			// identifiers happens there.
			quotaIdentifierService.addQuotaIdentifiers(newQuotaIdentifiers);
			ControllerUtilities.reportSuccess(L10n.messageId("Quota identifiers have been added."));
		}
		return "servletRelative:/configure/payment-system/quota-identifiers";
	}

	@RequestMapping(value = "/quota-identifiers", method = RequestMethod.POST, params = "action=REMOVE")
	public String removeQuotaIdentifiers(@Valid final SelectedStringsCommand quotaIdentifiers) {
		// The success message is reported after removeQuotaIdentifiers returns, however many items
		// were selected.
		quotaIdentifierService.removeQuotaIdentifiers(quotaIdentifiers.getItems());
		ControllerUtilities.reportSuccess(L10n.messageId("Quota identifiers have been removed."));
		return "servletRelative:/configure/payment-system/quota-identifiers";
	}

	@RequestMapping(value = "/smtp-configuration", method = RequestMethod.POST)
	public String editSmtpConfiguration(@Valid final SmtpConfigurationCommand smtpConfigurationCommand) {
		// The mode check is repeated on POST, so a direct submission cannot change SMTP settings
		// when user management is not standalone.
		if (isUsedStandaloneUserManagement()) {
			configurationService.updateSmtpConfiguration(
					smtpConfigurationCommand.getSmtpTransportProtocol(),
					smtpConfigurationCommand.getSmtpServerAddress(),
					smtpConfigurationCommand.getSmtpServerPort(),
					smtpConfigurationCommand.isSmtpAuthentication(),
					smtpConfigurationCommand.getSmtpServerUsername(),
					smtpConfigurationCommand.getSmtpServerPassword(),
					smtpConfigurationCommand.isSmtpStartTLS(),
					smtpConfigurationCommand.isSmtpQuit(),
					smtpConfigurationCommand.isSmtpEnabled());
			ControllerUtilities.reportSuccess(L10n.messageId("Configuration was saved."));
			// On success the SMTP page itself is returned. Otherwise, below, the main payment
			// system page is returned.
			return "servletRelative:/configure/payment-system/smtp-configuration";
		}
		return "servletRelative:/configure/payment-system";
	}

	@RequestMapping(value = "/external-payment-provider", method = RequestMethod.POST)
	public String editExternalPaymentProviderConfiguration(
			@Valid final ExternalPaymentProviderCommand command) {

		// The same guard as on GET keeps provider settings from being saved when the payment
		// system type is not external.
		if (!isUsedExternalPaymentSystem) {
			return "servletRelative:/configure/payment-system";
		}

		configurationService.updateExternalPaymentProviderConfiguration(command.getName(), command.getIconUrl());

		ControllerUtilities.reportSuccess(L10n.messageId("Configuration was saved."));
		return "servletRelative:/configure/payment-system/external-payment-provider";
	}

	// auxiliary methods

	private boolean isUsedStandaloneUserManagement() {
		// The string is converted on every call and the result is compared by enum identity with
		// STANDALONE_USER_MANAGEMENT.
		return UserManagementType.getUserManagementType(userManagementType) == UserManagementType.STANDALONE_USER_MANAGEMENT;
	}
}
