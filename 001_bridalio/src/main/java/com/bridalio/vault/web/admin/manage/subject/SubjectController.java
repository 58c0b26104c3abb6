/*
 * Serves the admin pages under /manage for subjects: paged lists of personal and shared subjects,
 * a detail page chosen by entitlement type, customer reservations and money history, and POST
 * actions that cancel reservations or raise a quota. List handlers pass the bound filter to a
 * service and wrap each result row in a view model. Each row also gets remaining quota figures and
 * virtual accounts, each fetched with its own service calls. Detail handlers read the entitlement
 * type and hand off to a private builder for either a payment customer or a quota subject. The
 * money event describer is created in initialize after injection, and every history mapping
 * depends on it.
 */
package com.bridalio.vault.web.admin.manage.subject;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.PreselectedValueModel;
import com.bridalio.appinfrastructure.web.util.PreselectedValueUtility;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectAdministrationService;
import com.bridalio.quota.shared.GuidGenerator;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.quota.web.admin.quotasubject.IncrementModel;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.engine.quota.QuotaConsumptionCounter;
import com.bridalio.vault.engine.quota.QuotaEngineService;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.entitlement.EntitlementManagementService;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.paymentgateway.OpenDeposit;
import com.bridalio.vault.paymentgateway.OpenDepositService;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.quota.QuotaAdministrationService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.administration.MoneyAccountAdministrationService;
import com.bridalio.vault.service.administration.PeriodicRechargeAdministrationService;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.subject.SharedSubject;
import com.bridalio.vault.subject.Subject;
import com.bridalio.vault.subject.SubjectAdministrationService;
import com.bridalio.vault.util.CustomerMoneyEventDescriber;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.apiuser.model.DebtsApiUserModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerDebtModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryFilterModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;
import com.bridalio.vault.web.admin.manage.customer.model.TransactionModel;
import com.bridalio.vault.web.admin.manage.customer.model.TransactionsFilterModel;
import com.bridalio.vault.web.admin.manage.paymentgateway.model.OpenDepositModel;
import com.bridalio.vault.web.admin.manage.periodicrecharge.model.PeriodicRechargeModel;
import com.bridalio.vault.web.admin.manage.subject.filter.SharedSubjectsFilter;
import com.bridalio.vault.web.admin.manage.subject.filter.SubjectsFilter;
import com.bridalio.vault.web.admin.manage.subject.model.QuotaIdentifierModel;
import com.bridalio.vault.web.admin.manage.subject.model.QuotaSubjectModel;
import com.bridalio.vault.web.admin.manage.subject.model.QuotaSubjectQuotaModel;
import com.bridalio.vault.web.admin.manage.subject.model.SharedSubjectModel;
import com.bridalio.vault.web.admin.manage.subject.model.SubjectModel;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/manage")
public class SubjectController {

    @Autowired
    private SubjectAdministrationService subjectAdministrationService;

    @Autowired
    private EntitlementManagementService entitlementManagementService;

    @Autowired
    private CustomerAdministrationService customerAdministrationService;

    @Autowired
    private PeriodicRechargeAdministrationService periodicRechargeAdministrationService;

    @Autowired
    private OpenDepositService openDepositService;

    @Autowired
    private QuotaSubjectAdministrationService quotaSubjectAdministrationService;

    @Autowired
    private QuotaAdministrationService quotaAdministrationService;

    @Autowired
    private QuotaIdentifierService quotaIdentifierService;

    @Autowired
    private QuotaEngineService quotaEngineService;

    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private ConversionService conversionService;

    @Autowired
    private CustomerBalanceInfoService balanceInfoService;

    @Autowired
    private ApiUserAdministrationService merchantAdministrationService;

    @Autowired
    private MoneyAccountAdministrationService moneyAccountAdministrationService;

    @Autowired
    private PreselectedValueUtility preselectedValueUtility;

    /**
     * Not injected: stays null until initialize runs, and toHistoryModel calls it for every
     * history row.
     */
    private CustomerMoneyEventDescriber moneyEventDescriber;

    /**
     * The anonymous class reads balanceInfoService each time apply is called, not when the field
     * is initialised. That is why it can be declared before injection has filled that field.
     */
    private final Function<Customer,CustomerModel> TO_CUSTOMER_MODEL = new Function<Customer,CustomerModel> () {

        @Override
        public CustomerModel apply (Customer customer) {
            return new CustomerModel(customer, balanceInfoService);
        }

    };
    @PostConstruct
    public void initialize() {
        moneyEventDescriber = new CustomerMoneyEventDescriber(conversionService, configuration);
    }

    /**
     * The bare /subjects path shows the personal list, with the same filter binding and view as
     * /subjects-personal.
     */
    @RequestMapping(value = "/subjects", method = RequestMethod.GET)
    public String subjects(SubjectsFilter filter, Model model) {
        return subjectsPersonal(filter, model);
    }

    @RequestMapping(value = "/subjects-personal", method = RequestMethod.GET)
    public String subjectsPersonal(SubjectsFilter filter, Model model) {
        // The filter object supplies the name, entitlement and status criteria and is also passed
        // as the last argument. The returned FilterResult feeds both the rows and the
        // PaginationSupport below.
        FilterResult<Subject> subjects = subjectAdministrationService.filter(filter.getName(), filter.getEntitlementGuid(), filter.getEntitlementType(), filter.getStatus(), filter);
        // Does nothing when no entitlement GUID was given; otherwise it stores the entitlement as
        // JSON on the filter so the view can show the current choice.
        setPreselectedEntitlement(filter, filter.getEntitlementGuid());
        // Each row costs separate lookups: the quota subject by the subject GUID, empty if not
        // found, and virtual accounts only for PAYMENT subjects. Other subjects get null rather
        // than an empty list.
        model.addAttribute("subjects", ControllerUtilities.mapToModel(subjects.getResults(), subject -> new SubjectModel(subject,
                getQuotasForQuotaSubject(subject.getSubjectGuid()),
                getVirtualAccounts(subject))));
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(subjects));
        return "manage/subject/list-personal";
    }

    @RequestMapping(value = "/subjects-shared", method = RequestMethod.GET)
    public String subjectsShared(SharedSubjectsFilter filter, Model model) {
        // Same flow as the personal list, but it uses the shared-subject filter method and its own
        // filter type.
        FilterResult<SharedSubject> subjects = subjectAdministrationService.filterSharedSubjects(filter.getName(), filter.getEntitlementGuid(), filter.getEntitlementType(), filter.getStatus(), filter);
        setPreselectedEntitlement(filter, filter.getEntitlementGuid());
        // Quotas come from the shared subject's attached QuotaSubject and accounts from its
        // Customer. A null on either side gives an empty list instead of a lookup failure.
        model.addAttribute("subjects", ControllerUtilities.mapToModel(subjects.getResults(), subject -> new SharedSubjectModel(subject,
                getQuotasForQuotaSubject(subject.getQuotaSubject()),
                getVirtualAccounts(subject.getCustomer()))));
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(subjects));
        return "manage/subject/list-shared";
    }

    /**
     * The view depends only on the entitlement type in the subject's mapping. Any type other than
     * PAYMENT or QUOTA ends in an IllegalInputException that reports the path GUID.
     */
    @RequestMapping(value = "/subjects/{subjectGuid}", method = RequestMethod.GET)
    public String subject(@PathVariable String subjectGuid, Model model, Locale locale) {
        EntitlementMapping entitlementMapping = subjectAdministrationService.findEntitlementMapping(subjectGuid);
        Entitlement entitlement = entitlementMapping.getEntitlement();
        switch (entitlement.getType()) {
        case PAYMENT:
            return customerDetail(subjectGuid, entitlement, model, locale);
        case QUOTA:
            return quotaSubjectDetail(subjectGuid, entitlement, model);
        default:
            throw new IllegalInputException("A subject cannot be displayed for a NONE entitlement.", ErrorMessageKey.INVALID_VALUE, subjectGuid);
        }
    }

    /**
     * The detail builders receive the shared subject's own GUID, read from the entity, while the
     * error case still reports the path GUID.
     */
    @RequestMapping(value = "/subjects-shared/{subjectGuid}", method = RequestMethod.GET)
    public String subjectShared(@PathVariable String subjectGuid, Model model, Locale locale) {
        SharedSubject subject = subjectAdministrationService.findSharedSubject(subjectGuid);
        Entitlement entitlement = subject.getEntitlementMapping().getEntitlement();
        switch (entitlement.getType()) {
        case PAYMENT:
            return customerDetail(subject.getGuid(), entitlement, model, locale);
        case QUOTA:
            return quotaSubjectDetail(subject.getGuid(), entitlement, model);
        default:
            throw new IllegalInputException("A subject cannot be displayed for a NONE entitlement.", ErrorMessageKey.INVALID_VALUE, subjectGuid);
        }
    }

    /**
     * Both filter dates pass through DateUtil before the query. The upper bound uses
     * toUtcPlusOneDay, so it differs from the plain UTC conversion used for the lower bound.
     */
    @RequestMapping(value = "/subjects/{customerGuid}/reservations", method = RequestMethod.GET)
    public String viewCustomerReservations(TransactionsFilterModel filter, @PathVariable String customerGuid, Model model) {
        Customer customer = customerAdministrationService.getCustomer(customerGuid);
        FilterResult<OpenTransaction> transactions = customerAdministrationService.getCustomerOpenTransactions(customer.getId(), DateUtil.toUtc(filter.getFrom()), DateUtil.toUtcPlusOneDay(filter.getTo()), filter);

        model.addAttribute("customer", TO_CUSTOMER_MODEL.apply(customer));
        model.addAttribute("reservations", ControllerUtilities.mapToModel(transactions.getResults(), TransactionModel::new));
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(transactions));
        return "manage/subject/customer-reservations";
    }

    /**
     * The merchant filter is optional. Without a merchantId, apiUser is null and the history query
     * receives null for the API user. With one, the user must be found as active by
     * getActiveApiUser.
     */
    @RequestMapping(value = "/subjects/{customerGuid}/history", method = RequestMethod.GET)
    public String viewCustomerHistory(CustomerHistoryFilterModel filter, @PathVariable String customerGuid,
            Model model, Locale locale) {
        ApiUser apiUser = getApiUserNullSafe(filter.getMerchantId());
        Customer customer = customerAdministrationService.getCustomer(customerGuid);
        FilterResult<CustomerMoneyAccountEvent> history = customerAdministrationService.filterCustomerHistory(
                customer.getId(),
                apiUser != null ? apiUser.getId() : null,
                DateUtil.toUtc(filter.getFrom()),
                DateUtil.toUtcPlusOneDay(filter.getTo()),
                filter.getOperationType(),
                filter);
        // All debts of the customer are loaded here only so that toHistoryModel can flag the
        // history rows that belong to a debt.
        List<Debt> debts = customerAdministrationService.getCustomerDebts(customer.getId());
        setPreselectedMerchant(filter, apiUser);
        model.addAttribute("customer", TO_CUSTOMER_MODEL.apply(customer));
        // Every operation type is offered for filtering, together with the free-money and
        // real-money groups the enum defines.
        model.addAttribute("operationTypes", Arrays.asList(CustomerMoneyAccountEventType.values()));
        model.addAttribute("freeMoney", CustomerMoneyAccountEventType.freeMoney());
        model.addAttribute("realMoney", CustomerMoneyAccountEventType.realMoney());
        model.addAttribute("history", ControllerUtilities.mapToModel(history.getResults(), toHistoryModel(debts, locale)));
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(history));
        return "manage/subject/customer-history";
    }

    /**
     * Only returns the view name; it puts nothing in the model.
     */
    @RequestMapping(value = "/subjects/increase-quota", method = RequestMethod.GET)
    public String increaseWindow() {
        return "manage/subject/increase-quota";
    }

    /**
     * Cancels a single reservation by wrapping its id in a one-element list for the bulk service
     * call. The returned string keeps the {subjectGuid} template from the request path, which the
     * method never reads.
     */
    @RequestMapping(value = "/subjects/{subjectGuid}/reservation/cancel", method = RequestMethod.POST)
    public String cancelTransaction(@RequestParam Long reservationId) {
        moneyAccountAdministrationService.cancelOpenTransactions(Arrays.asList(reservationId), Metadata.ypsGuiMetadata());
        ControllerUtilities.reportSuccess(L10n.messageId("Reservation has been cancelled."));
        return "servletRelative:/manage/subjects/{subjectGuid}";
    }

    /**
     * With an empty selection, no service call is made and no success message is shown. The user
     * still goes back to the first page of reservations.
     */
    @RequestMapping(value = "/subjects/{subjectGuid}/reservations/cancel", method = RequestMethod.POST)
    public String cancelTransactions(SelectedLongsCommand selectedAccounts) {
        if (!selectedAccounts.getItems().isEmpty()) {
            moneyAccountAdministrationService.cancelOpenTransactions(selectedAccounts.getItems(), Metadata.ypsGuiMetadata());
            ControllerUtilities.reportSuccess(L10n.messageId("Reservations have been cancelled."));
        }
        return "servletRelative:/manage/subjects/{subjectGuid}/reservations?page=1";
    }

    /**
     * The increase is applied first, under a newly generated GUID, and the subject and quota are
     * loaded afterwards only to fill the success message. A failed lookup there therefore happens
     * after the quota has already changed.
     */
    @RequestMapping(value = "/subjects/{quotaSubjectGuid}/increase-quota/{quotaGuid}", method = RequestMethod.POST)
    public String increaseQuota(@PathVariable String quotaSubjectGuid, @PathVariable String quotaGuid, @Valid IncrementModel increment) {
        quotaEngineService.increaseRemainingQuota(quotaSubjectGuid, quotaGuid, increment.getIncrement(), GuidGenerator.generateGuid(), "Increased quota from UI");

        QuotaSubject subject = quotaSubjectAdministrationService.findByGuid(quotaSubjectGuid);
        Quota quota = quotaAdministrationService.findQuotaByGuid(quotaGuid);
        ControllerUtilities.reportSuccess(L10n.messageId("Quota {0} for quota subject {1} has been increased by {2}."), quota.getName(), subject.getName(), increment.getIncrement());
        // Chooses where the user returns: if the quota subject GUID also finds a shared subject,
        // they go to its shared page. The vault EntityNotFoundException sends them to the personal
        // subject page instead.
        try {
            SharedSubject sharedSubject = subjectAdministrationService.findSharedSubject(quotaSubjectGuid);
            return "servletRelative:/manage/subjects-shared/" + sharedSubject.getGuid();
        } catch (EntityNotFoundException e) {
            return "servletRelative:/manage/subjects/{quotaSubjectGuid}";
        }
    }

    /**
     * Builds the quota detail page. The identifier list comes from quotaIdentifierService.filter
     * with a null filter argument.
     */
    private String quotaSubjectDetail(String subjectGuid, Entitlement entitlement, Model model) {
        QuotaSubject quotaSubject = quotaSubjectAdministrationService.findByGuid(subjectGuid);
        // The quota subject is looked up again here, separately from the entitlement lookup done
        // by the caller.
        List<QuotaSubjectQuotaModel> quotas = getQuotasForQuotaSubject(quotaSubject);

        QuotaSubjectModel subject = new QuotaSubjectModel(quotaSubject);

        model.addAttribute("subject", subject);
        model.addAttribute("quotas", quotas);
        model.addAttribute("identifiers", ControllerUtilities.mapToModel(quotaIdentifierService.filter(null).getResults(), QuotaIdentifierModel::new));
        model.addAttribute("entitlement", entitlement);
        return "manage/subject/quota-subject-detail";
    }

    /**
     * Builds the payment customer page. History and reservations use the fixed
     * BasicFilter.of5on1DescId() instead of a request filter, while debts, deposits and periodic
     * recharges are loaded without paging.
     */
    private String customerDetail(String subjectGuid, Entitlement entitlement, Model model, Locale locale) {
        Customer customer = customerAdministrationService.getCustomer(subjectGuid);
        Long customerId = customer.getId();
        FilterResult<CustomerMoneyAccountEvent> history = customerAdministrationService.filterCustomerHistory(customerId, null, null, null, null, BasicFilter.of5on1DescId());
        FilterResult<OpenTransaction> transactions = customerAdministrationService.getCustomerOpenTransactions(customerId, null, null, BasicFilter.of5on1DescId());
        List<Debt> debts = customerAdministrationService.getCustomerDebts(customerId);
        // Pending deposits are keyed by the customer's personal money account id, not the customer
        // id.
        List<OpenDeposit> pendingDeposits = openDepositService.getPendingDepositsForMoneyAccount(customer.getPersonalMoneyAccount().getId());
        List<PeriodicRecharge> periodicRecharges = periodicRechargeAdministrationService.getPeriodicRechargesForCustomerId(customerId);

        model.addAttribute("customer", TO_CUSTOMER_MODEL.apply(customer));
        model.addAttribute("periodicRecharges", ControllerUtilities.mapToModel(periodicRecharges, PeriodicRechargeModel::new));
        model.addAttribute("history", ControllerUtilities.mapToModel(history.getResults(), toHistoryModel(debts, locale)));
        model.addAttribute("debts", ControllerUtilities.mapToModel(debts, CustomerDebtModel::new));
        // All API users are fetched so that debts can be grouped per merchant; that helper sorts
        // the list it receives in place.
        model.addAttribute("groupedDebts", groupDebtsByApiUser(debts, merchantAdministrationService.getApiUsers()));
        // Lists.transform returns a lazy view, so TransactionModel and OpenDepositModel are built
        // again each time the view iterates the list, unlike the mapToModel lists above.
        model.addAttribute("reservations", Lists.transform(transactions.getResults(), TransactionModel::new));
        model.addAttribute("deposits", Lists.transform(pendingDeposits, OpenDepositModel::new));
        model.addAttribute("entitlement", entitlement);
        return "manage/subject/customer-detail";
    }

    /**
     * The set of debt transaction ids is built once per call, and each event is flagged when its
     * own id is in that set. For example, debts on transactions 7 and 9 mark the event with id 9
     * and leave the event with id 8 unmarked.
     */
    private Function<CustomerMoneyAccountEvent, CustomerHistoryModel> toHistoryModel(final List<Debt> transactionsInDebt, final Locale locale) {
        final Set<Long> debtTransactionIds =
                Sets.newHashSet(Lists.transform(transactionsInDebt, debt -> debt.getTransaction().getId()));
        return input -> new CustomerHistoryModel(input,
                debtTransactionIds.contains(input.getId()),
                moneyEventDescriber.describe(input, locale), balanceInfoService);
    }

    /**
     * Lookup by GUID for list rows. Only the quota module's EntityNotFoundException is caught, and
     * it gives a new empty list so that subjects without a quota subject still render.
     */
    private List<QuotaSubjectQuotaModel> getQuotasForQuotaSubject(String subjectGuid) {
        try {
            QuotaSubject quotaSubject = quotaSubjectAdministrationService.findByGuid(subjectGuid);
            return getQuotasForQuotaSubject(quotaSubject);
        } catch (com.bridalio.quota.shared.exception.EntityNotFoundException e) {
            return Lists.newArrayList();
        }
    }

    /**
     * For each quota, remaining equals the quota value plus the increase, minus consumption, minus
     * the reserved sum. For example, 100 + 20 − 50 − 10 = 60. Nothing clamps the result, so
     * reservations beyond the limit make it negative.
     */
    private List<QuotaSubjectQuotaModel> getQuotasForQuotaSubject(QuotaSubject quotaSubject) {

        if (quotaSubject == null) {
            return Lists.newArrayList();
        }
        return quotaSubject.getQuotas().stream().map(quota -> {
            // Each quota costs one counter lookup and one reserved-sum lookup, the second keyed by
            // the counter's GUID rather than the quota's.
            QuotaConsumptionCounter counter = quotaEngineService.getCounter(quotaSubject, quota.getGuid());

            BigInteger consumption = counter.getConsumption();
            BigInteger increase = counter.getQuotaIncrease();
            BigInteger reservedSum = quotaEngineService.getReservedSum(counter.getGuid());

            BigInteger remaining = quota.getValue().add(increase).subtract(consumption).subtract(reservedSum);
            return new QuotaSubjectQuotaModel(quota, remaining, consumption, increase);
        }).sorted((e1, e2) -> e1.getName().compareTo(e2.getName()))
       .collect(Collectors.toList());
    }

    /**
     * Returns one group per API user that has at least one debt, in API user name order. A debt
     * matches a user when the user equals its transaction's merchant account. Debts whose merchant
     * is not in apiUsers appear in no group, and every debt list is scanned once per user.
     */
    private List<DebtsApiUserModel> groupDebtsByApiUser(List<Debt> debts, List<ApiUser> apiUsers) {
        List<DebtsApiUserModel> groupedDebts = Lists.newArrayList();

        // sort api users by name
        sortApiUsersByName(apiUsers);

        for(final ApiUser merchant: apiUsers) {
            // filter debts by api user
            List<Debt> apiUserDebts = debts.stream().filter((input) -> merchant.equals(input.getTransaction().getMerchantAccount())).collect(Collectors.toList());
            if (!apiUserDebts.isEmpty()) {
                // list of debts is not empty, so add new object with grouped debts for specific api user
                groupedDebts.add(new DebtsApiUserModel(new ApiUserModel(merchant), ControllerUtilities.mapToModel(apiUserDebts, CustomerDebtModel::new)));
            }
        }

        return groupedDebts;
    }

    /**
     * Sorts the caller's list in place, so the list must be mutable, and the caller sees the new
     * order.
     */
    private void sortApiUsersByName(List<ApiUser> merchants) {
        Collections.sort(merchants, (o1, o2) -> o1.getName().compareTo(o2.getName()));
    }

    /**
     * A null id gives null so that callers can treat "no merchant chosen" as no filter. Otherwise
     * the service must find the user as active.
     */
    private ApiUser getApiUserNullSafe(Long apiUserId) {
        if (apiUserId == null) {
            return null;
        } else {
            return merchantAdministrationService.getActiveApiUser(apiUserId);
        }
    }

    /**
     * A blank GUID, whether null, empty or whitespace, leaves the filter untouched. Otherwise the
     * entitlement is loaded and its GUID and summary are stored on the filter as preselected-value
     * JSON.
     */
    private void setPreselectedEntitlement(SubjectsFilter filter, String entitlementGuid) {
        if (StringUtils.isBlank(entitlementGuid)) {
            return;
        }
        Entitlement entitlement = entitlementManagementService.findEntitlement(entitlementGuid);
        filter.setPreselectedEntitlement(preselectedValueUtility.preselectedValueToJSON(
                new PreselectedValueModel(entitlement.getGuid(), entitlement.getSummary())));
    }

    /**
     * Same steps as the SubjectsFilter overload, written out again for the shared-subject filter
     * type.
     */
    private void setPreselectedEntitlement(SharedSubjectsFilter filter, String entitlementGuid ) {
        if (StringUtils.isBlank(entitlementGuid)) {
            return;
        }
        Entitlement entitlement = entitlementManagementService.findEntitlement(entitlementGuid);
        filter.setPreselectedEntitlement(preselectedValueUtility.preselectedValueToJSON(
                new PreselectedValueModel(entitlement.getGuid(), entitlement.getSummary())));
    }

    /**
     * Stores the merchant's id and name as preselected-value JSON. It is skipped when no merchant
     * was chosen or resolved.
     */
    private void setPreselectedMerchant(CustomerHistoryFilterModel filter, ApiUser apiUser) {
        if (apiUser == null) {
            return;
        }
        filter.setPreselectedMerchant(preselectedValueUtility.preselectedValueToJSON(
                new PreselectedValueModel(apiUser.getId(), apiUser.getName())));
    }

    /**
     * Returns null, not an empty list, for any subject whose entitlement type is not PAYMENT, so
     * the row model receives null there. PAYMENT subjects load their customer using the subject
     * GUID.
     */
    private List<CustomerModel.VirtualAccountModel> getVirtualAccounts(Subject subject) {
        if (subject.getEntitlementType() != EntitlementType.PAYMENT) {
            return null;
        }

        Customer customer = customerAdministrationService.getCustomer(subject.getSubjectGuid());
        return getVirtualAccounts(customer);
    }

    /**
     * A null customer gives an empty list. Otherwise every virtual account is wrapped and ordered
     * by its merchant's name.
     */
    private List<CustomerModel.VirtualAccountModel> getVirtualAccounts(Customer customer) {
        if (customer == null) {
            return Lists.newArrayList();
        }
        return customer.getVirtualAccounts().stream().map(CustomerModel.VirtualAccountModel::new)
                .sorted((o1, o2) -> o1.getMerchant().getName().compareTo(o2.getMerchant().getName()))
                .collect(Collectors.toList());
    }
}
