/*
 * Serves the admin screens for seven notification kinds under /configure/notifications. Each kind
 * has a GET handler that loads the stored settings from NotificationService and a POST handler
 * that writes them back. On GET, the stored notification is wrapped by the command's static of
 * factory and passed through PostedArgumentMapper before it goes into the model under a short
 * attribute name. On POST, Spring binds the form into the command and runs the validator that the
 * matching @InitBinder method registered. The handler then unpacks the command into one service
 * update call, queues a success message and returns a view name for the same path.
 */
package com.bridalio.vault.web.admin.configure.notifications;

import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportSuccess;

import com.bridalio.appinfrastructure.web.spring.postredirectget.PostedArgumentMapper;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.notification.NotificationService;
import com.bridalio.vault.web.admin.configure.notifications.command.AccountStatementCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.BalanceStatusCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.QuotaResetCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.QuotaThresholdCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.QuotaThresholdOwnerCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.TransactionCommand;
import com.bridalio.vault.web.admin.configure.notifications.command.TransactionHistoryCommand;
import com.bridalio.vault.web.admin.configure.notifications.validation.AccountStatementTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.BalanceStatusTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.QuotaResetTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.QuotaThresholdOwnerTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.QuotaThresholdTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.TransactionHistoryTemplateValidator;
import com.bridalio.vault.web.admin.configure.notifications.validation.TransactionTemplateValidator;

import java.util.Locale;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * All fields are injected collaborators with no per-request state, so every handler works only
 * through the service and the validators.
 */
@Controller
@RequestMapping("/configure/notifications")
public class NotificationConfigurationController {

	/**
	 * Every notification setting is read from and written to this service: each GET reads one
	 * notification and each POST calls exactly one update method.
	 */
	@Autowired
	private NotificationService notificationService;

	@Autowired
	private BalanceStatusTemplateValidator balanceStatusTemplateValidator;

	@Autowired
	private TransactionTemplateValidator transactionTemplateValidator;

	@Autowired
	private AccountStatementTemplateValidator accountStatementTemplateValidator;

	@Autowired
	private TransactionHistoryTemplateValidator transactionHistoryTemplateValidator;

	@Autowired
	private QuotaResetTemplateValidator quotaResetTemplateValidator;

	@Autowired
	private QuotaThresholdTemplateValidator quotaThresholdTemplateValidator;

	@Autowired
	private QuotaThresholdOwnerTemplateValidator quotaThresholdOwnerTemplateValidator;

	@InitBinder("balanceStatusCommand")
	protected void initBalanceStatusBinder(WebDataBinder binder) {
		binder.addValidators(balanceStatusTemplateValidator);
	}

	/**
	 * Validators added here run only for the POST to /transaction, since that is the only handler
	 * taking a transactionCommand parameter.
	 */
	@InitBinder("transactionCommand")
	protected void initTransactionBinder(WebDataBinder binder) {
		binder.addValidators(transactionTemplateValidator);
	}

	@InitBinder("accountStatementCommand")
	protected void initAccountStatementBinder(WebDataBinder binder) {
		binder.addValidators(accountStatementTemplateValidator);
	}

	@InitBinder("transactionHistoryCommand")
	protected void initTransactionHistoryBinder(WebDataBinder binder) {
		binder.addValidators(transactionHistoryTemplateValidator);
	}

	@InitBinder("quotaResetCommand")
	protected void initQuotaResetBinder(WebDataBinder binder) {
		binder.addValidators(quotaResetTemplateValidator);
	}

	@InitBinder("quotaThresholdCommand")
	protected void initQuotaThresholdBinder(WebDataBinder binder) {
		binder.addValidators(quotaThresholdTemplateValidator);
	}

	@InitBinder("quotaThresholdOwnerCommand")
	protected void initQuotaThresholdOwnerBinder(WebDataBinder binder) {
		binder.addValidators(quotaThresholdOwnerTemplateValidator);
	}

	/**
	 * The view sees the mapper's return value, not the raw command, under balanceStatus, which
	 * differs from the name balanceStatusCommand that is bound on POST.
	 */
	@RequestMapping(value = "/balance-status", method = RequestMethod.GET)
	public String viewBalanceStatusNotifications(Model model, PostedArgumentMapper mapper) {
		model.addAttribute("balanceStatus",
				mapper.mapPostedValues(BalanceStatusCommand.of(notificationService.getBalanceStatusNotification())));
		return "configure/notifications/balance-status";
	}

	@RequestMapping(value = "/transaction", method = RequestMethod.GET)
	public String viewTransactionNotifications(Model model, PostedArgumentMapper mapper) {
		model.addAttribute("transaction",
				mapper.mapPostedValues(TransactionCommand.of(notificationService.getTransactionNotification())));
		return "configure/notifications/transaction";
	}

	/**
	 * The request Locale is used only to localize weekday names; the period types and months are
	 * fetched without it.
	 */
	@RequestMapping(value = "/account-statement", method = RequestMethod.GET)
	public String viewAccountStatementNotifications(Model model, PostedArgumentMapper mapper, Locale locale) {
		model.addAttribute("accountStatement", mapper
				.mapPostedValues(AccountStatementCommand.of(notificationService.getAccountStatementNotification())));
		// These lists supply the choices for the scheduling fields the command carries (period
		// type, weekday and month), which the POST later forwards to the service.
		model.addAttribute("periodTypes", SchedulingPeriodType.reportPeriods());
		model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
		model.addAttribute("months", Month.getMonths());
		return "configure/notifications/account-statement";
	}

	/**
	 * Mirrors the account-statement screen, including the same three scheduling lists, but reads
	 * the transaction-history notification.
	 */
	@RequestMapping(value = "/transaction-history", method = RequestMethod.GET)
	public String viewTransactionHistoryNotifications(Model model, PostedArgumentMapper mapper, Locale locale) {
		model.addAttribute("transactionHistory", mapper
				.mapPostedValues(TransactionHistoryCommand.of(notificationService.getTransactionHistoryNotification())));
		model.addAttribute("periodTypes", SchedulingPeriodType.reportPeriods());
		model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
		model.addAttribute("months", Month.getMonths());
		return "configure/notifications/transaction-history";
	}

	@RequestMapping(value = "/quota-reset", method = RequestMethod.GET)
	public String viewQuotaResetNotifications(Model model, PostedArgumentMapper mapper) {
		model.addAttribute("quotaReset",
				mapper.mapPostedValues(QuotaResetCommand.of(notificationService.getQuotaResetNotification())));
		return "configure/notifications/quota-reset";
	}

	@RequestMapping(value = "/quota-threshold", method = RequestMethod.GET)
	public String viewQuotaThresholdNotifications(Model model, PostedArgumentMapper mapper) {
		model.addAttribute("quotaThreshold",
				mapper.mapPostedValues(QuotaThresholdCommand.of(notificationService.getQuotaThresholdNotification())));
		return "configure/notifications/quota-threshold";
	}

	@RequestMapping(value = "/quota-threshold-owner", method = RequestMethod.GET)
	public String viewQuotaThresholdOwnerNotifications(Model model, PostedArgumentMapper mapper) {
		model.addAttribute("quotaThresholdOwner", mapper.mapPostedValues(
				QuotaThresholdOwnerCommand.of(notificationService.getQuotaThresholdOwnerNotification())));
		return "configure/notifications/quota-threshold-owner";
	}

	/**
	 * No BindingResult parameter follows the command, so if binding or the validator reports
	 * errors, Spring raises a binding exception before this body runs, and the service is only
	 * called with a command that passed validation.
	 */
	@RequestMapping(value = "/balance-status", method = RequestMethod.POST)
	public String editBalanceStatusNotification(@Valid BalanceStatusCommand balanceStatusCommand) {
		// Arguments are positional, so the getter order must match the service method's parameter
		// order; swapping two parameters of the same type would still compile.
		notificationService.updateBalanceStatusNotification(balanceStatusCommand.getState(),
				balanceStatusCommand.getLocale(), balanceStatusCommand.getRecipient(),
				balanceStatusCommand.getBalanceLimit(), balanceStatusCommand.getAdministrationEmail(),
				balanceStatusCommand.getSender(), balanceStatusCommand.getSubject(), balanceStatusCommand.getBody());

		// Reached only if the update returns normally, so the success message is never queued for
		// a failed save.
		reportSuccess(L10n.messageId("Notification was saved."));
		// Names the same path as the matching GET handler, so the next render reads the saved
		// values back through the service.
		return "servletRelative:/configure/notifications/balance-status";
	}

	@RequestMapping(value = "/transaction", method = RequestMethod.POST)
	public String editTransactionNotification(@Valid TransactionCommand transactionCommand) {
		notificationService.updateTransactionNotification(transactionCommand.getState(), transactionCommand.getLocale(),
				transactionCommand.getRecipient(), transactionCommand.getAdministrationEmail(),
				transactionCommand.getSender(), transactionCommand.getSubject(), transactionCommand.getBody());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/transaction";
	}

	@RequestMapping(value = "/account-statement", method = RequestMethod.POST)
	public String editAccountStatementNotification(@Valid AccountStatementCommand accountStatementCommand) {
		// Besides the message fields, forwards the full schedule: period type, day count, weekday,
		// day of month, month and the last-sent date-time.
		notificationService.updateAccountStatementNotification(accountStatementCommand.getState(),
				accountStatementCommand.getLocale(), accountStatementCommand.getRecipient(),
				accountStatementCommand.getAdministrationEmail(), accountStatementCommand.getSender(),
				accountStatementCommand.getSubject(), accountStatementCommand.getBody(),
				accountStatementCommand.getPeriodType(), accountStatementCommand.getNumberOfDaysPeriod(),
				accountStatementCommand.getDayOfWeek(), accountStatementCommand.getDayOfMonth(),
				accountStatementCommand.getMonth(), accountStatementCommand.getLastSentDateDateTime());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/account-statement";
	}

	@RequestMapping(value = "/transaction-history", method = RequestMethod.POST)
	public String editTransactionHistoryNotification(
			@Valid TransactionHistoryCommand transactionHistoryCommand) {
		// Unlike the account statement, no recipient is passed; the schedule arguments keep the
		// same relative order.
		notificationService.updateTransactionHistoryNotification(transactionHistoryCommand.getState(),
				transactionHistoryCommand.getLocale(), transactionHistoryCommand.getAdministrationEmail(),
				transactionHistoryCommand.getSender(), transactionHistoryCommand.getSubject(),
				transactionHistoryCommand.getBody(), transactionHistoryCommand.getPeriodType(),
				transactionHistoryCommand.getNumberOfDaysPeriod(), transactionHistoryCommand.getDayOfWeek(),
				transactionHistoryCommand.getDayOfMonth(), transactionHistoryCommand.getMonth(),
				transactionHistoryCommand.getLastSentDateDateTime());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/transaction-history";
	}

	@RequestMapping(value = "/quota-reset", method = RequestMethod.POST)
	public String editQuotaResetNotification(@Valid QuotaResetCommand quotaResetCommand) {
		// This kind passes a boolean from isEnabled rather than the getState value the others use,
		// and reads getAdministratorEmail instead of getAdministrationEmail.
		notificationService.updateQuotaResetNotification(quotaResetCommand.isEnabled(),
				quotaResetCommand.getAdministratorEmail(), quotaResetCommand.getSender(),
				quotaResetCommand.getSubject(), quotaResetCommand.getBody());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/quota-reset";
	}

	@RequestMapping(value = "/quota-threshold", method = RequestMethod.POST)
	public String editQuotaThresholdNotification(@Valid QuotaThresholdCommand quotaThresholdCommand) {
		// Takes a recipient and an administration email but no locale, unlike balance status and
		// transaction.
		notificationService.updateQuotaThresholdNotification(quotaThresholdCommand.getState(),
				quotaThresholdCommand.getRecipient(), quotaThresholdCommand.getAdministrationEmail(),
				quotaThresholdCommand.getSender(), quotaThresholdCommand.getSubject(), quotaThresholdCommand.getBody());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/quota-threshold";
	}

	@RequestMapping(value = "/quota-threshold-owner", method = RequestMethod.POST)
	public String editQuotaThresholdOwnerNotification(
			@Valid QuotaThresholdOwnerCommand quotaThresholdOwnerCommand) {
		// The owner variant sends only the state and the message fields, with no recipient,
		// administration email or locale.
		notificationService.updateQuotaThresholdOwnerNotification(quotaThresholdOwnerCommand.getState(),
				quotaThresholdOwnerCommand.getSender(), quotaThresholdOwnerCommand.getSubject(),
				quotaThresholdOwnerCommand.getBody());

		reportSuccess(L10n.messageId("Notification was saved."));
		return "servletRelative:/configure/notifications/quota-threshold-owner";
	}
}
