/*
 * Serves the admin transaction-history report under /manage/reports, both as a paged page and as a
 * CSV download. Both handlers take the same filter model, convert its from date to UTC and its to
 * date to UTC plus one day, and pass the customer, merchant, date range and operation types to
 * ReportService. The page path maps each event to a history model with a locale-aware description
 * and adds preselected customer and merchant JSON so the form can show the current choices. The
 * export path writes rows straight into the response.
 */
package com.bridalio.vault.web.admin.manage.report;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.PreselectedValueModel;
import com.bridalio.appinfrastructure.web.util.PreselectedValueUtility;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.report.ReportService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.util.CustomerMoneyEventDescriber;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryFilterModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryModel;
import com.bridalio.vault.web.util.csvresponse.CsvResponseUtil;
import com.bridalio.vault.web.util.csvresponse.ResponseWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/manage/reports")
public class ReportController {

    @Autowired
    private ReportService reportService;

    @Autowired
    private ConversionService conversionService;

    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private CustomerBalanceInfoService balanceInfoService;

    @Autowired
    private CsvResponseUtil csvResponseUtil;

    @Autowired
    private CustomerAdministrationService customerAdministrationService;

    @Autowired
    private ApiUserAdministrationService apiUserAdministrationService;

    @Autowired
    private PreselectedValueUtility preselectedValueUtility;

    /**
     * Built after injection rather than at field initialization, because it needs the injected
     * conversionService and configuration.
     */
    private CustomerMoneyEventDescriber moneyEventDescriber;

    @PostConstruct
    public void initialize() {
        moneyEventDescriber = new CustomerMoneyEventDescriber(conversionService, configuration);
    }

    @RequestMapping(value = "/transaction-history", method = RequestMethod.GET)
    public String transactionHistory(CustomerHistoryFilterModel filter, Model model, Locale locale) {
        // The filter model itself is also passed, and its result feeds the pagination support
        // below. Here the raw operation type list goes through as it is, unlike the export path,
        // which widens an empty or null selection to every type.
        FilterResult<CustomerMoneyAccountEvent> result = reportService.filterTransactionHistory(filter.getCustomerId(),
                filter.getMerchantId(), DateUtil.toUtc(filter.getFrom()), DateUtil.toUtcPlusOneDay(filter.getTo()),
                filter.getOperationType(),
                filter);
        // Lookups that find nothing give empty strings, so the form renders without a
        // preselection.
        filter.setPreselectedCustomer(getPreselectedCustomer(filter.getCustomerId()));
        filter.setPreselectedMerchant(getPreselectedMerchant(filter.getMerchantId()));
        model.addAttribute("transactions", ControllerUtilities.mapToModel(result.getResults(), toHistoryModel(locale)));
        model.addAttribute("operationTypes", Arrays.asList(CustomerMoneyAccountEventType.values()));
        model.addAttribute("pagination", new PaginationSupport(result));
        model.addAttribute("filter", filter);
        return "manage/report/transaction-history";
    }

    @RequestMapping(value = "/export-filtered", method = RequestMethod.POST)
    public void exportFilteredToFile(CustomerHistoryFilterModel filter, HttpServletResponse response)
            throws IOException {
        // Prepares a CSV writer on the response, named with a UTC minute timestamp, before
        // ReportService writes any rows.
        ResponseWriter w = csvResponseUtil.
                prepareCsvWriterForResponse(getFilenameWithTimestamp("transaction_history"), response);
        // ReportService returns the writer to keep using, and that returned writer is the one
        // closed afterwards.
        w = reportService.writeTransactionsToResponse(w, filter.getCustomerId(), filter.getMerchantId(),
                DateUtil.toUtc(filter.getFrom()), DateUtil.toUtcPlusOneDay(filter.getTo()), getOperationTypes(filter));
        w.close();
    }

    /**
     * Captures the request locale so that each event's description is produced in that locale.
     */
    private Function<CustomerMoneyAccountEvent, CustomerHistoryModel> toHistoryModel(final Locale locale) {
        return input -> new CustomerHistoryModel(input, false, moneyEventDescriber.describe(input, locale),
                balanceInfoService);
    }

    private String getFilenameWithTimestamp(String filenamePrefix) {
        // Joins prefix and timestamp with an underscore and appends .csv, so the export is named
        // transaction_history_ followed by a twelve-digit yyyyMMddHHmm UTC stamp.
        return String.format("%s_%s.%s", filenamePrefix, getCurrentTimestamp(), "csv");
    }

    private String getCurrentTimestamp() {
        return DateUtil.nowUtc().toString("yyyyMMddHHmm");
    }

    private List<CustomerMoneyAccountEventType> getOperationTypes(CustomerHistoryFilterModel filter) {
        List<CustomerMoneyAccountEventType> operationType = filter.getOperationType();
        // A null or empty selection means no restriction, so every event type is sent instead.
        return operationType != null && !operationType.isEmpty() ? operationType
                : Lists.newArrayList(CustomerMoneyAccountEventType.values());
    }

    /**
     * Returns JSON for the customer's id and name, or an empty string when no id was given or the
     * lookup throws BusinessException.
     */
    private String getPreselectedCustomer(Long customerId) {
        if (customerId == null) {
            return "";
        }
        Customer customer;
        try {
            customer = customerAdministrationService.getCustomer(customerId);
        } catch (BusinessException e) {
            return "";
        }
        return preselectedValueUtility.preselectedValueToJSON(new PreselectedValueModel(customerId, customer.getName()));
    }

    /**
     * Works like the customer version, but the lookup goes through getActiveApiUser, and a
     * BusinessException from it also yields an empty string.
     */
    private String getPreselectedMerchant(Long apiUserId) {
        if (apiUserId == null) {
            return "";
        }
        ApiUser apiUser;
        try {
            apiUser = apiUserAdministrationService.getActiveApiUser(apiUserId);
        } catch (BusinessException e) {
            return "";
        }
        return preselectedValueUtility.preselectedValueToJSON(new PreselectedValueModel(apiUserId, apiUser.getName()));
    }


}
