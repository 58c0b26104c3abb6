/*
 * Spring MVC controller for the admin cash-desk pages. GET handlers load desks, closures,
 * operators and API users from the two services, wrap them in view models and fill the Model for a
 * template. POST handlers call the cash-desk service to create or edit a desk or change the state
 * of one or many desks, report a message through reportSuccess or reportWarn, and return a
 * servletRelative view name that points back at a page. The state-changing POSTs share two URLs
 * and are told apart only by the newState request parameter.
 */
package com.bridalio.vault.web.admin.manage.cashdesk;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.service.administration.CashDeskAdministrationService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.cashdesk.command.CreateCashDeskCommand;
import com.bridalio.vault.web.admin.manage.cashdesk.command.EditCashDeskCommand;
import com.bridalio.vault.web.admin.manage.cashdesk.filter.CashDeskClosureFilterModel;
import com.bridalio.vault.web.admin.manage.cashdesk.filter.CashDeskFilterModel;
import com.bridalio.vault.web.admin.manage.cashdesk.model.CashDeskModel;
import com.bridalio.vault.web.admin.manage.cashdesk.model.ClosureDetailModel;
import com.bridalio.vault.web.admin.manage.cashdesk.model.ClosureModel;
import com.bridalio.vault.web.admin.manage.cashdesk.model.OperatorModel;
import com.bridalio.vault.web.util.Metadata;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportSuccess;
import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportWarn;

@Controller
@RequestMapping("/manage")
public class CashDeskManagementController {
    /**
     * Source of desks, operators and closures, and target of every create, update and state change
     * made here.
     */
    @Autowired
    private CashDeskAdministrationService cashDeskService;

    /**
     * Used only to list API users, which the forms offer as merchants.
     */
    @Autowired
    private ApiUserAdministrationService apiUserAdministrationService;

    /**
     * Handed to ClosureDetailModel in viewClosure; no other handler uses it.
     */
    @Autowired
    private ConversionService conversionService;

    /**
     * The filter is bound from request parameters and serves both as the query for getCashDesks
     * and as the model attribute the page redisplays; pagination comes from the same FilterResult,
     * so the table and the page links describe one query.
     */
    @RequestMapping(value = "/cashdesks", method = RequestMethod.GET)
    public String viewCashDesks(CashDeskFilterModel filter, @Posted CreateCashDeskCommand createCashDeskCommand, Model model) {
        FilterResult<CashDesk> result = cashDeskService.getCashDesks(filter);
        // Lists.transform gives a lazy view, so a CashDeskModel is built each time the template
        // reads an element rather than once here.
        model.addAttribute("cashDesks", Lists.transform(result.getResults(), (cashDesk) -> new CashDeskModel(cashDesk)));
        model.addAttribute("cashDeskTypes", CashDeskType.values());
        // Merchants and operators are loaded in full, not filtered, so the create form on this
        // page can offer every choice.
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("allOperators", ControllerUtilities.mapToModel(cashDeskService.getOperators(), OperatorModel::new));
        // The @Posted command is exposed under the name the create form binds to.
        model.addAttribute("createCashDeskCommand", createCashDeskCommand);
        model.addAttribute("pagination", new PaginationSupport(result));
        model.addAttribute("filter", filter);
        return "manage/cash-desk/list";
    }

    @RequestMapping(value = "/cashdesks/{cashDeskId}", method = RequestMethod.GET)
    public String viewCashDesk(@PathVariable Long cashDeskId, @Posted EditCashDeskCommand editCashDeskCommand, Model model) {
        // Only the closures chosen by the preset BasicFilter.of5on1DescId are shown here, with no
        // operator or date restriction; the full, filterable list is served by
        // viewCashDeskClosures.
        FilterResult<CashDeskClosure> closures = cashDeskService.getClosures(cashDeskId, null, null, null, BasicFilter.of5on1DescId());
        CashDesk cashDesk = cashDeskService.getCashDesk(cashDeskId);
        List<CashDeskOperator> allOperators = cashDeskService.getOperators();
        // Assigned operators fill the desk's own list, while allOperators feeds the edit form's
        // choices.
        List<CashDeskOperator> assignedOperators = cashDeskService.getAssignedOperators(cashDeskId);
        model.addAttribute("cashDesk", new CashDeskModel(cashDesk));
        model.addAttribute("operators", ControllerUtilities.mapToModel(assignedOperators, OperatorModel::new));
        model.addAttribute("closures", ControllerUtilities.mapToModel(closures.getResults(), ClosureModel::new));
        model.addAttribute("cashDeskTypes", CashDeskType.values());
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("allOperators", ControllerUtilities.mapToModel(allOperators, OperatorModel::new));
        model.addAttribute("editCashDeskCommand", editCashDeskCommand);
        return "manage/cash-desk/detail";
    }

    @RequestMapping(value = "/cashdesks/{cashDeskId}/closures", method = RequestMethod.GET)
    public String viewCashDeskClosures(CashDeskClosureFilterModel filter, @PathVariable Long cashDeskId, Model model) {
        // The same filter object supplies the operator id, the date bounds and the paging; 'from'
        // goes through DateUtil.toUtc and 'to' through DateUtil.toUtcPlusOneDay, so the two bounds
        // are converted differently before they reach the query.
        FilterResult<CashDeskClosure> result = cashDeskService.getClosures(cashDeskId,
                filter.getOperatorId(),
                DateUtil.toUtc(filter.getFrom()),
                DateUtil.toUtcPlusOneDay(filter.getTo()),
                filter);
        model.addAttribute("cashDesk", new CashDeskModel(cashDeskService.getCashDesk(cashDeskId)));
        model.addAttribute("closures", ControllerUtilities.mapToModel(result.getResults(), ClosureModel::new));
        model.addAttribute("allOperators", ControllerUtilities.mapToModel(cashDeskService.getOperators(), OperatorModel::new));
        model.addAttribute("pagination", new PaginationSupport(result));
        model.addAttribute("filter", filter);
        return "manage/cash-desk/closures";
    }

    @RequestMapping(value = "/cashdesks/closure/{closureId}", method = RequestMethod.GET)
    public String viewClosure(@PathVariable Long closureId, Model model) {
        CashDeskClosure closure = cashDeskService.getClosure(closureId);
        // ClosureDetailModel is the only model in this controller built with the
        // ConversionService.
        model.addAttribute("closure", new ClosureDetailModel(closure, conversionService));
        return "manage/cash-desk/closure";
    }

    /**
     * Fills the same reference lists as viewCashDesks but renders the manage/cash-desk/new
     * template instead of the list.
     */
    @RequestMapping(value = "/cashdesks/create-cashdesk", method = RequestMethod.GET)
    public String createCashDeskWindow(@Posted CreateCashDeskCommand createCashDeskCommand, Model model) {
        model.addAttribute("cashDeskTypes", CashDeskType.values());
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("allOperators", ControllerUtilities.mapToModel(cashDeskService.getOperators(), OperatorModel::new));
        model.addAttribute("createCashDeskCommand", createCashDeskCommand);
        return "manage/cash-desk/new";
    }

    /**
     * Serves the edit form; unlike viewCashDesk it loads no closures and adds no
     * editCashDeskCommand attribute.
     */
    @RequestMapping(value = "/cashdesks/{cashDeskId}/edit", method = RequestMethod.GET)
    public String editCashDeskWindow(@PathVariable Long cashDeskId, Model model) {
        model.addAttribute("cashDesk", new CashDeskModel(cashDeskService.getCashDesk(cashDeskId)));
        model.addAttribute("cashDeskTypes", CashDeskType.values());
        model.addAttribute("merchants", ControllerUtilities.mapToModel(apiUserAdministrationService.getApiUsers(), ApiUserModel::new));
        model.addAttribute("operators", ControllerUtilities.mapToModel(cashDeskService.getAssignedOperators(cashDeskId), OperatorModel::new));
        model.addAttribute("allOperators", ControllerUtilities.mapToModel(cashDeskService.getOperators(), OperatorModel::new));
        return "manage/cash-desk/edit";
    }

    @RequestMapping(value = "/cashdesks/new", method = RequestMethod.POST)
    public String createCashDesk(@Valid CreateCashDeskCommand newCashDesk, SimpleUserDetails userDetails) {
        CashDesk cashDesk = cashDeskService.createCashDesk(newCashDesk.getType(),
                newCashDesk.getMerchantId(),
                newCashDesk.getName(),
                newCashDesk.getState(),
                newCashDesk.getOperators(),
                newCashDesk.isHistoryEnabled(),
                newCashDesk.getInitialBalance(),
                userDetails.getUsername(),
                Metadata.ypsGuiMetadata());
        reportSuccess(L10n.messageId("Cash desk has been created."));
        return "servletRelative:/manage/cashdesks/" + cashDesk.getId();
    }

    /**
     * Update takes no initial balance, so the balance set at creation is not changed through this
     * form; the returned view name keeps the literal {cashDeskId} placeholder instead of
     * concatenating the id as createCashDesk does.
     */
    @RequestMapping(value = "/cashdesks/{cashDeskId}/edit", method = RequestMethod.POST)
    public String editCashDesk(@PathVariable Long cashDeskId, @Valid EditCashDeskCommand editCashDesk) {
        cashDeskService.updateCashDesk(cashDeskId,
                editCashDesk.getType(),
                editCashDesk.getMerchantId(),
                editCashDesk.getName(),
                editCashDesk.getState(),
                editCashDesk.getOperators(),
                editCashDesk.isHistoryEnabled());
        reportSuccess(L10n.messageId("Cash desk has been updated."));
        return "servletRelative:/manage/cashdesks/{cashDeskId}";
    }

    /**
     * Four handlers share POST /cashdesks/{cashDeskId} and Spring picks one by the newState
     * parameter value; a request with another or no newState matches none of them.
     */
    @RequestMapping(value = "/cashdesks/{cashDeskId}", method = RequestMethod.POST, params = "newState=ENABLED")
    public String enableCashDesk(@PathVariable Long cashDeskId) {
        cashDeskService.enableCashDesk(cashDeskId);
        reportSuccess(L10n.messageId("Cash desk has been enabled."));
        return "servletRelative:/manage/cashdesks/{cashDeskId}";
    }

    @RequestMapping(value = "/cashdesks/{cashDeskId}", method = RequestMethod.POST, params = "newState=DISABLED")
    public String disableCashDesk(@PathVariable Long cashDeskId) {
        cashDeskService.disableCashDesk(cashDeskId);
        reportSuccess(L10n.messageId("Cash desk has been disabled."));
        return "servletRelative:/manage/cashdesks/{cashDeskId}";
    }

    /**
     * After removal the view name points at the list, not at the desk's own page.
     */
    @RequestMapping(value = "/cashdesks/{cashDeskId}", method = RequestMethod.POST, params = "newState=REMOVED")
    public String removeCashDesk(@PathVariable Long cashDeskId) {
        cashDeskService.removeCashDesk(cashDeskId);
        reportSuccess(L10n.messageId("Cash desk has been removed."));
        return "servletRelative:/manage/cashdesks";
    }

    /**
     * CLOSED maps to forceCloseCashDesk rather than to an ordinary close.
     */
    @RequestMapping(value = "/cashdesks/{cashDeskId}", method = RequestMethod.POST, params = "newState=CLOSED")
    public String closeCashDesk(@PathVariable Long cashDeskId) {
        cashDeskService.forceCloseCashDesk(cashDeskId);
        reportSuccess(L10n.messageId("Cash desk has been closed."));
        return "servletRelative:/manage/cashdesks/{cashDeskId}";
    }

    /**
     * Bulk actions share POST /cashdesks, again split by newState, and the items are the selected
     * desk ids; an empty selection skips the service call and the message but still returns to
     * page 1 of the list.
     */
    @RequestMapping(value = "/cashdesks", method = RequestMethod.POST, params = "newState=ENABLED")
    public String enableCashDesks(SelectedLongsCommand selectedCashDesks) {
        if (!selectedCashDesks.getItems().isEmpty()) {
            cashDeskService.enableCashDesks(selectedCashDesks.getItems());
            reportSuccess(L10n.messageId("Cash desks have been enabled."));
        }
        return "servletRelative:/manage/cashdesks?page=1";
    }

    @RequestMapping(value = "/cashdesks", method = RequestMethod.POST, params = "newState=DISABLED")
    public String disableCashDesks(SelectedLongsCommand selectedCashDesks) {
        // Eligibility is asked before emptiness, so what the service answers for an empty list
        // decides between the warning and a silent return; a selection with at least one eligible
        // desk is passed whole to disableCashDesks.
        if (cashDeskService.isAtLeastOneCashDeskEligibleToDisable(selectedCashDesks.getItems())) {
            if (!selectedCashDesks.getItems().isEmpty()) {
                cashDeskService.disableCashDesks(selectedCashDesks.getItems());
                reportSuccess(L10n.messageId("All closed cash desks have been disabled."));
            }
        } else {
            reportWarn(L10n.messageId("Please select at least one closed cash desk."));
        }
        return "servletRelative:/manage/cashdesks?page=1";
    }

    /**
     * Same empty-selection rule as enableCashDesks.
     */
    @RequestMapping(value = "/cashdesks", method = RequestMethod.POST, params = "newState=REMOVED")
    public String removeCashDesks(SelectedLongsCommand selectedCashDesks) {
        if (!selectedCashDesks.getItems().isEmpty()) {
            cashDeskService.removeCashDesks(selectedCashDesks.getItems());
            reportSuccess(L10n.messageId("Cash desks have been removed."));
        }
        return "servletRelative:/manage/cashdesks?page=1";
    }
}
