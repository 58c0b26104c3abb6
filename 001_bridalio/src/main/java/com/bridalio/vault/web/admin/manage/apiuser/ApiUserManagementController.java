/*
 * Serves the admin pages under /manage/api-users: list, detail, history, edit and create views,
 * plus POST actions that change one or several API users through ApiUserAdministrationService. GET
 * handlers load ApiUser entities from the service, wrap them in ApiUserModel and ApiUserRoleModel,
 * and put them into the Spring Model under the names the views read, such as "merchant",
 * "merchantRoles", "history", "pagination" and "filter". POST handlers call one service method,
 * queue a localized success message with reportSuccess, and return a servletRelative view name
 * that leads back to a page. Money-account events on the detail and history pages become
 * CustomerHistoryModel rows through toHistoryModel, which relies on the describer built once at
 * startup.
 */
package com.bridalio.vault.web.admin.manage.apiuser;

import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.mapToModel;
import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportSuccess;
import static com.bridalio.gettext.L10n.messageId;
import static com.bridalio.vault.util.DateUtil.toUtc;
import static com.bridalio.vault.util.DateUtil.toUtcPlusOneDay;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.util.CustomerMoneyEventDescriber;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.apiuser.command.CreateApiUserCommand;
import com.bridalio.vault.web.admin.manage.apiuser.command.EditApiUserCommand;
import com.bridalio.vault.web.admin.manage.apiuser.filter.ApiUserFilterModel;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserRoleModel;
import com.bridalio.vault.web.admin.manage.apiuser.suggestion.ApiUserSuggestion;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryFilterModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerHistoryModel;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manage")
public class ApiUserManagementController {

    /**
     * Together with configuration, this is only used to build moneyEventDescriber in initialize.
     */
    @Autowired
    private ConversionService conversionService;

    @Autowired
    private ApiUserAdministrationService merchantService;

    @Autowired
    private ConfigurationService configuration;

    /**
     * Handed to every CustomerHistoryModel that toHistoryModel builds.
     */
    @Autowired
    private CustomerBalanceInfoService balanceInfoService;

    /**
     * Not injected. It is set once in initialize and then read by every function that
     * toHistoryModel returns.
     */
    private CustomerMoneyEventDescriber moneyEventDescriber;

    /**
     * Runs after field injection, so conversionService and configuration are already set here. A
     * constructor would still see them as null.
     */
    @PostConstruct
    public void initialize() {
        this.moneyEventDescriber = new CustomerMoneyEventDescriber(conversionService, configuration);
    }

    @RequestMapping(value = "/api-users/suggestions", method = GET)
    @ResponseBody
    public ApiUserSuggestion getMerchantSuggestions(
            @RequestParam final String query,
            @RequestParam(required = false, defaultValue = "1") final int page) {
        // Returns a response-body suggestion object for a search box. It asks for the requested
        // page (1 when absent) with a size argument of 10, ascending on name.
        return new ApiUserSuggestion(merchantService.suggestApiUserAccounts(query, BasicFilter.of(page, 10, SortOrder.ASC, "name")));
    }

    @RequestMapping(value = "/api-users", method = GET)
    public String viewMerchants(@Posted CreateApiUserCommand createApiUserCommand, ApiUserFilterModel filter, final Model model) {
        // The bound filter supplies the paging and sorting. The same FilterResult fills the table
        // rows and drives the pagination control.
        final FilterResult<ApiUser> merchants = merchantService.filterActiveApiUsers(filter);
        model.addAttribute("merchants", ControllerUtilities.mapToModel(merchants.getResults(), ApiUserModel::new));
        model.addAttribute("merchantRoles", ControllerUtilities.mapToModel(merchantService.getAllApiUserRoles(), ApiUserRoleModel::new));
        // The list page also carries the create form, so its command is exposed under the name
        // createMerchantCommand.
        model.addAttribute("createMerchantCommand", createApiUserCommand);
        model.addAttribute("pagination", new PaginationSupport(merchants));
        model.addAttribute("filter", filter);

        return "manage/api-user/list";
    }

    @RequestMapping(value = "/api-users/{apiUserId}", method = GET)
    public String viewMerchant(@PathVariable final Long apiUserId, @Posted EditApiUserCommand editApiUserCommand,
                               final Model model, final Locale locale) {
        final ApiUser merchantAccount = merchantService.getActiveApiUser(apiUserId);
        // Only a short recent history is shown. Null stands where viewMerchantHistory passes the
        // customer id, from date, to date and operation type, and of5on1DescId supplies the
        // paging.
        final List<CustomerMoneyAccountEvent> transactions = merchantService
                .getMerchantHistory(null, apiUserId, null, null, null, BasicFilter.of5on1DescId()).getResults();

        model.addAttribute("editMerchantCommand", editApiUserCommand);
        model.addAttribute("merchant", new ApiUserModel(merchantAccount));
        model.addAttribute("history", mapToModel(transactions, toHistoryModel(locale)));
        // Putting both the assigned roles and all roles in the model lets the view mark which
        // roles this user holds.
        model.addAttribute("assignedRoles", ControllerUtilities.mapToModel(merchantAccount.getRoles(), ApiUserRoleModel::new));
        model.addAttribute("merchantRoles", ControllerUtilities.mapToModel(merchantService.getAllApiUserRoles(), ApiUserRoleModel::new));
        return "manage/api-user/detail";
    }

    @RequestMapping(value = "/api-users/{apiUserId}/history", method = GET)
    public String viewMerchantHistory(final CustomerHistoryFilterModel filter, @PathVariable final Long apiUserId,
                                      final Model model, final Locale locale) {
        final ApiUser merchantAccount = merchantService.getActiveApiUser(apiUserId);

        // filter is both the source of the criteria and the paging and sorting argument. The start
        // date goes through toUtc, while the end date goes through toUtcPlusOneDay instead.
        final FilterResult<CustomerMoneyAccountEvent> result = merchantService.getMerchantHistory(filter.getCustomerId(), merchantAccount.getId(),
                toUtc(filter.getFrom()), toUtcPlusOneDay(filter.getTo()), filter.getOperationType(), filter);

        model.addAttribute("merchant", new ApiUserModel(merchantAccount));
        model.addAttribute("history", mapToModel(result.getResults(), toHistoryModel(locale)));
        // The operation-type choice in the filter offers only the values from apiUserValues.
        model.addAttribute("operationTypes", Arrays.asList(CustomerMoneyAccountEventType.apiUserValues()));
        model.addAttribute("pagination", new PaginationSupport(result));
        model.addAttribute("filter", filter);

        return "manage/api-user/history";
    }

    @RequestMapping(value = "/api-users/{apiUserId}/edit", method = GET)
    public String merchantEditWindow(@PathVariable final Long apiUserId, final Model model) {
        final ApiUser merchantAccount = merchantService.getActiveApiUser(apiUserId);
        model.addAttribute("merchant", new ApiUserModel(merchantAccount));
        model.addAttribute("assignedRoles", ControllerUtilities.mapToModel(merchantAccount.getRoles(), ApiUserRoleModel::new));
        model.addAttribute("merchantRoles", ControllerUtilities.mapToModel(merchantService.getAllApiUserRoles(), ApiUserRoleModel::new));
        return "manage/api-user/edit";
    }

    @RequestMapping(value = "/api-users/{apiUserId}/change-password", method = GET)
    public String merchantChangePasswordWindow() {
        return "manage/api-user/change-password";
    }

    @RequestMapping(value = "/api-users/new", method = GET)
    public String createMerchant(@Posted CreateApiUserCommand createApiUserCommand, final Model model) {
        model.addAttribute("createMerchantCommand", createApiUserCommand);
        model.addAttribute("merchantRoles", ControllerUtilities.mapToModel(merchantService.getAllApiUserRoles(), ApiUserRoleModel::new));
        return "manage/api-user/new";
    }

    @RequestMapping(value = "/api-users/{apiUserId}/password", method = POST)
    public String changeMerchantPassword(@PathVariable final Long apiUserId, @RequestParam String password,
                                         @RequestParam String passwordConfirm) {
        // Both password fields go to the service unchanged; this method does no matching check of
        // its own.
        merchantService.updateApiUserPassword(apiUserId, password, passwordConfirm);
        reportSuccess(messageId("API user has been updated."));
        return "servletRelative:/manage/api-users/{apiUserId}";
    }


    @RequestMapping(value = "/api-users/{apiUserId}", method = POST)
    public String editMerchant(@PathVariable final Long apiUserId, @Valid EditApiUserCommand editMerchant) {
        merchantService.updateApiUser(apiUserId, editMerchant.getState(),
                editMerchant.getRoles());
        reportSuccess(messageId("API user has been updated."));
        return "servletRelative:/manage/api-users/{apiUserId}";
    }

    /**
     * The params condition makes this mapping more specific than editMerchant on the same URL and
     * method, so a POST carrying newState=ENABLED is routed here instead. The DISABLED and REMOVED
     * handlers below work the same way.
     */
    @RequestMapping(value = "/api-users/{apiUserId}", method = POST, params = "newState=ENABLED")
    public String enableMerchant(@PathVariable final Long apiUserId) {
        merchantService.enableApiUser(apiUserId);
        reportSuccess(messageId("API user has been enabled."));
        return "servletRelative:/manage/api-users/{apiUserId}";
    }

    @RequestMapping(value = "/api-users/{apiUserId}", method = POST, params = "newState=DISABLED")
    public String disableMerchant(@PathVariable final Long apiUserId) {
        merchantService.disableApiUser(apiUserId);
        reportSuccess(messageId("API user has been disabled."));
        return "servletRelative:/manage/api-users/{apiUserId}";
    }

    @RequestMapping(value = "/api-users/{apiUserId}", method = POST, params = "newState=REMOVED")
    public String removeMerchant(@PathVariable final Long apiUserId) {
        merchantService.removeApiUser(apiUserId);
        reportSuccess(messageId("API user has been removed."));
        // Goes back to the list rather than to the detail page of the removed user.
        return "servletRelative:/manage/api-users";
    }

    @RequestMapping(value = "/api-users", method = POST, params = "newState=ENABLED")
    public String enableMerchants(SelectedLongsCommand selectedMerchants) {
        // An empty selection skips both the service call and the success message, but the handler
        // still redirects to page 1 of the list.
        if (!selectedMerchants.getItems().isEmpty()) {
            merchantService.enableApiUsers(selectedMerchants.getItems());
            reportSuccess(messageId("API users have been enabled."));
        }
        return "servletRelative:/manage/api-users?page=1";
    }


    @RequestMapping(value = "/api-users", method = POST, params = "newState=DISABLED")
    public String disableMerchants(SelectedLongsCommand selectedMerchants) {
        // Same empty-selection rule as in enableMerchants.
        if (!selectedMerchants.getItems().isEmpty()) {
            merchantService.disableApiUsers(selectedMerchants.getItems());
            reportSuccess(messageId("API users have been disabled."));
        }
        return "servletRelative:/manage/api-users?page=1";
    }

    @RequestMapping(value = "/api-users", method = POST, params = "newState=REMOVED")
    public String removeMerchants(SelectedLongsCommand selectedMerchants) {
        // Same empty-selection rule as in enableMerchants.
        if (!selectedMerchants.getItems().isEmpty()) {
            merchantService.removeApiUsers(selectedMerchants.getItems());
            reportSuccess(messageId("API users have been removed."));
        }
        return "servletRelative:/manage/api-users?page=1";
    }

    /**
     * The passwords arrive as separate request parameters, not as fields of the validated command.
     */
    @RequestMapping(value = "/api-users/new", method = POST)
    public String createMerchant(@Valid CreateApiUserCommand newMerchant, @RequestParam String password,
                                 @RequestParam String passwordConfirm) {
        ApiUser merchant = merchantService.createApiUser(
                newMerchant.getName(),
                password, passwordConfirm,
                newMerchant.getState(),
                newMerchant.getRoles());
        reportSuccess(messageId("API user has been created."));
        // The new id is only known from the service result, so the target is built by
        // concatenation instead of a path placeholder.
        return "servletRelative:/manage/api-users/" + merchant.getId();
    }

    /**
     * Captures the locale so that mapToModel, which takes a one-argument function, can still
     * produce locale-specific descriptions. Every row is built with false as the second
     * constructor argument.
     */
    private Function<CustomerMoneyAccountEvent, CustomerHistoryModel> toHistoryModel(final Locale locale) {
        return new Function<CustomerMoneyAccountEvent, CustomerHistoryModel>() {

            @Override
            public CustomerHistoryModel apply(final CustomerMoneyAccountEvent input) {
                return new CustomerHistoryModel(input, false, moneyEventDescriber.describe(input, locale), balanceInfoService);
            }
        };
    }

}
