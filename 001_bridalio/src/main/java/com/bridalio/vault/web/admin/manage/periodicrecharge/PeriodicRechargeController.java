/*
 * Serves the admin pages and form posts for periodic recharges under /manage: a filtered,
 * paginated list, detail and assigned-customer pages, create and edit forms, state changes for one
 * or many recharges, and assigning or unassigning customers. Each GET handler loads data through
 * PeriodicRechargeAdministrationService and wraps domain objects in view models. It fills the
 * Spring Model with lookup lists (merchants, period types, localized weekdays, months) and then
 * names a template. Each POST handler calls the service, reports a localized success or warning
 * message through ControllerUtilities, and returns a servletRelative target naming the page to
 * show next.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge;

import com.google.common.collect.ImmutableList;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.service.administration.PeriodicRechargeAdministrationService;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerFilterModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;
import com.bridalio.vault.web.admin.manage.periodicrecharge.command.CreatePeriodicRechargeCommand;
import com.bridalio.vault.web.admin.manage.periodicrecharge.command.EditPeriodicRechargeCommand;
import com.bridalio.vault.web.admin.manage.periodicrecharge.filter.PeriodicRechargeFilterModel;
import com.bridalio.vault.web.admin.manage.periodicrecharge.model.PeriodicRechargeModel;
import com.bridalio.vault.web.admin.manage.periodicrecharge.suggestion.RechargeSuggestion;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import static com.google.common.collect.Lists.newArrayList;
import static com.bridalio.appinfrastructure.db.filtering.SortOrder.ASC;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;

@Controller
@RequestMapping("/manage")
public class PeriodicRechargeController {

    /**
     * Spring injects these fields after construction, so they are still null while field
     * initializers such as TO_CUSTOMER_MODEL run.
     */
    @Autowired
    private PeriodicRechargeAdministrationService rechargeService;
    @Autowired
    private ApiUserAdministrationService apiUserAdministrationService;
    @Autowired
    private CustomerBalanceInfoService balanceInfoService;

    /**
     * The lambda reads balanceInfoService through this when it is applied, not when the field is
     * initialized, so it sees the injected service; each customer becomes a CustomerModel that
     * carries it.
     */
    private final Function<Customer, CustomerModel> TO_CUSTOMER_MODEL = customer -> new CustomerModel(customer, balanceInfoService);

    @RequestMapping(value = "/periodic-recharges/suggestions", method = GET)
    @ResponseBody
    public RechargeSuggestion rechargeSuggestions(@RequestParam String query, @RequestParam(required = false, defaultValue = "1") int page) {
        // Passes the requested page (1 when the parameter is absent), 10, ascending order and
        // "name" to BasicFilter.of; the result is returned as the response body rather than a view
        // name.
        return new RechargeSuggestion(rechargeService.suggestRecharges(query, BasicFilter.of(page, 10, ASC, "name")));
    }

    @RequestMapping(value = "/periodic-recharges", method = GET)
    public String viewPeriodicRecharges(@Posted CreatePeriodicRechargeCommand createPeriodicRechargeCommand,
                                        PeriodicRechargeFilterModel filter, Model model, Locale locale) {
        // Passes null for the first two arguments and the bound filter model last. The same
        // FilterResult feeds both the row list and PaginationSupport, so page links match the rows
        // shown.
        FilterResult<PeriodicRecharge> results = rechargeService.getPeriodicRecharges(null, null, filter);

        model.addAttribute("recharges", ControllerUtilities.mapToModel(results.getResults(), PeriodicRechargeModel::new));
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
        model.addAttribute("months", Month.getMonths());
        model.addAttribute("periodTypes", SchedulingPeriodType.rechargePeriods());
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(results));
        model.addAttribute("createPeriodicRechargeCommand", createPeriodicRechargeCommand);
        return "manage/periodic-recharge/list";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}", method = GET)
    public String viewPeriodicRecharge(@PathVariable Long rechargeId, @Posted EditPeriodicRechargeCommand editPeriodicRechargeCommand, Model model, Locale locale) {
        // Loads the recharge for the detail view; the lookup lists are the same ones the list and
        // new pages add, so the page's edit form can offer the same choices.
        PeriodicRecharge periodicRecharge = rechargeService.getPeriodicRecharge(rechargeId);

        model.addAttribute("recharge", new PeriodicRechargeModel(periodicRecharge));
        model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
        model.addAttribute("months", Month.getMonths());
        model.addAttribute("periodTypes", SchedulingPeriodType.rechargePeriods());
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("editPeriodicRechargeCommand", editPeriodicRechargeCommand);
        return "manage/periodic-recharge/detail";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}/assigned-customers", method = GET)
    public String viewAssignedCustomers(CustomerFilterModel filter, @PathVariable Long rechargeId, Model model) {
        // The filter's name, state, balance and operator are passed one by one, and the whole
        // filter is passed again as the last argument; the returned FilterResult then drives
        // PaginationSupport.
        FilterResult<Customer> customers = rechargeService.getAssignedCustomers(rechargeId, filter.getName(), filter.getState(), filter.getBalance(), filter.getOperator(), filter);
        // The recharge is loaded after the customer query and only to add its view model to the
        // page.
        PeriodicRecharge periodicRecharge = rechargeService.getPeriodicRecharge(rechargeId);

        model.addAttribute("recharge", new PeriodicRechargeModel(periodicRecharge));
        model.addAttribute("customers", ControllerUtilities.mapToModel(customers.getResults(), TO_CUSTOMER_MODEL));
        model.addAttribute("filter", filter);
        model.addAttribute("pagination", new PaginationSupport(customers));
        return "manage/periodic-recharge/assigned-customers";
    }

    @RequestMapping(value = "/periodic-recharges/new", method = GET)
    public String createRecharge(@Posted CreatePeriodicRechargeCommand createPeriodicRechargeCommand, Model model, Locale locale) {
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("periodTypes", SchedulingPeriodType.rechargePeriods());
        model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
        model.addAttribute("months", Month.getMonths());
        model.addAttribute("createPeriodicRechargeCommand", createPeriodicRechargeCommand);
        return "manage/periodic-recharge/new";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}/edit", method = GET)
    public String periodicRechargeEditWindow(@PathVariable Long rechargeId, Model model, Locale locale) {
        PeriodicRecharge periodicRecharge = rechargeService.getPeriodicRecharge(rechargeId);

        model.addAttribute("recharge", new PeriodicRechargeModel(periodicRecharge));
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("daysOfWeek", DayOfWeek.getWeekDays(locale));
        model.addAttribute("months", Month.getMonths());
        model.addAttribute("periodTypes", SchedulingPeriodType.rechargePeriods());
        return "manage/periodic-recharge/edit";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}/edit", method = POST)
    public String editPeriodicRecharge(@PathVariable Long rechargeId, @Valid EditPeriodicRechargeCommand command) {
        // The merchant is resolved by getActiveApiUser while the arguments are evaluated, so that
        // lookup runs before updateRecharge and any failure in it stops the update.
        rechargeService.updateRecharge(rechargeId, command.getName(), command.getStrategy(), command.getAmount(), command.getPeriodType(),
                command.getNumberOfDaysPeriod(), command.getDayOfWeek(), command.getDayOfMonth(), command.getMonth(), command.getStartDate(),
                command.getState(), command.getDescription(), apiUserAdministrationService.getActiveApiUser(command.getMerchantId())
        );
        ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharge has been updated."));
        // The {rechargeId} template points the next page back at the detail page of the recharge
        // just edited.
        return "servletRelative:/manage/periodic-recharges/{rechargeId}";
    }

    /**
     * The three single-recharge POSTs share one URL and are told apart by the newState request
     * parameter. Each wraps its path id in a one-element list so it can use the bulk service
     * methods.
     */
    @RequestMapping(value = "/periodic-recharges/{rechargeId}", method = POST, params = "newState=ENABLED")
    public String enablePeriodicRecharge(@PathVariable Long rechargeId) {
        rechargeService.enableRecharges(ImmutableList.of(rechargeId));
        ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharge has been enabled."));
        return "servletRelative:/manage/periodic-recharges/{rechargeId}";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}", method = POST, params = "newState=DISABLED")
    public String disablePeriodicRecharge(@PathVariable Long rechargeId) {
        rechargeService.disableRecharges(ImmutableList.of(rechargeId));
        ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharge has been disabled."));
        return "servletRelative:/manage/periodic-recharges/{rechargeId}";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}", method = POST, params = "newState=REMOVED")
    public String removePeriodicRecharge(@PathVariable Long rechargeId) {
        rechargeService.removeRecharges(ImmutableList.of(rechargeId));
        ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharge has been removed."));
        // After removal the target is the list page rather than the recharge's own page.
        return "servletRelative:/manage/periodic-recharges";
    }

    @RequestMapping(value = "/periodic-recharges", method = POST, params = "newState=ENABLED")
    public String enablePeriodicRecharge(@RequestParam List<Long> items) {
        if (!items.isEmpty()) {
            rechargeService.enableRecharges(items);
            ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharges have been enabled."));
        }
        // The redirect always goes to page 1 of the list, whatever page the action came from.
        return "servletRelative:/manage/periodic-recharges?page=1";
    }

    @RequestMapping(value = "/periodic-recharges", method = POST, params = "newState=DISABLED")
    public String disablePeriodicRecharge(SelectedLongsCommand command) {
        // Disables only when the service reports at least one selected recharge as enabled;
        // otherwise a warning is shown and nothing changes.
        if (rechargeService.isAtLeastOneRechargeEnabled(command.getItems())) {
            if (!command.getItems().isEmpty()) {
                rechargeService.disableRecharges(command.getItems());
                ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharges have been disabled."));
            }
        } else {
            ControllerUtilities.reportWarn(L10n.messageId("Please select at least one enabled recharge."));
        }

        return "servletRelative:/manage/periodic-recharges?page=1";
    }

    @RequestMapping(value = "/periodic-recharges", method = POST, params = "newState=REMOVED")
    public String removePeriodicRecharge(SelectedLongsCommand command) {
        // An empty selection skips the service call and the success message but still redirects to
        // page 1.
        if (!command.getItems().isEmpty()) {
            rechargeService.removeRecharges(command.getItems());
            ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharges have been removed."));
        }
        return "servletRelative:/manage/periodic-recharges?page=1";
    }

    @RequestMapping(value = "/periodic-recharges/new", method = POST)
    public String createPeriodicRecharge(@Valid CreatePeriodicRechargeCommand command) {
        PeriodicRecharge recharge = rechargeService.createRecharge(
                command.getName(), command.getStrategy(), command.getAmount(), command.getPeriodType(),
                command.getNumberOfDaysPeriod(), command.getDayOfWeek(), command.getDayOfMonth(),
                command.getMonth(), command.getStartDate(), command.getState(), command.getDescription(), apiUserAdministrationService.getActiveApiUser(command.getMerchantId())
        );
        ControllerUtilities.reportSuccess(L10n.messageId("Periodic recharge has been created."));
        // A new id is not in the request path, so the target is built by appending the created
        // recharge's id; for example, id 42 gives /manage/periodic-recharges/42.
        return "servletRelative:/manage/periodic-recharges/" + recharge.getId();
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}/assign-new-customer", method = POST)
    public String assignCustomer(@PathVariable Long rechargeId, @RequestParam Long customerId, @RequestParam(required = false) Boolean assignNext, RedirectAttributes attributes) {
        // The service takes the loaded recharge entity and a list of ids, so the single customer
        // id is wrapped in a new ArrayList.
        rechargeService.assignCustomersToPeriodicRecharge(rechargeService.getPeriodicRecharge(rechargeId), newArrayList(customerId));
        // A flash attribute survives one redirect, so the assigned-customers page can read
        // assignNext once; it is null when the parameter is absent.
        attributes.addFlashAttribute("assignNext", assignNext);
        ControllerUtilities.reportSuccess(L10n.messageId("The customer has been assigned a periodic recharge."));
        return "servletRelative:/manage/periodic-recharges/{rechargeId}/assigned-customers";
    }

    @RequestMapping(value = "/periodic-recharges/{rechargeId}/unassign", method = POST)
    public String unassignCustomer(@PathVariable Long rechargeId, SelectedLongsCommand selectedCustomers) {
        if (!selectedCustomers.getItems().isEmpty()) {
            // Loaded before unassigning only to supply the name that fills {0} in the success
            // message.
            PeriodicRecharge periodicRecharge = rechargeService.getPeriodicRecharge(rechargeId);
            rechargeService.unassignCustomer(rechargeId, selectedCustomers.getItems());
            ControllerUtilities.reportSuccess(L10n.messageId("Selected customers have been unassigned from periodic recharge '{0}'"),
                    periodicRecharge.getName());
        }
        // Returns to page 1 of the assigned customers, since the unassignment can shorten the
        // list.
        return "servletRelative:/manage/periodic-recharges/{rechargeId}/assigned-customers?page=1";
    }
}
