/*
 * Spring MVC controller for the admin pages that list, view, create, edit, refresh and remove
 * entitlements, plus a JSON endpoint that suggests entitlements. Read handlers fetch entitlements
 * and their mappings from EntitlementManagementService and turn them into view models. The detail
 * and edit views also get quota or payment attributes, chosen by entitlement type. Write handlers
 * take a validated EntitlementCommand and split its comma-separated group and user strings into
 * lists before calling the service. They then report a localized success message and return a
 * servletRelative view name for the detail or list page. A mapping value of "*" marks an
 * entitlement as default.
 */
package com.bridalio.vault.web.admin.manage.entitlement;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.PreselectedValueModel;
import com.bridalio.appinfrastructure.web.util.PreselectedValueUtility;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.entitlement.EntitlementManagementService;
import com.bridalio.vault.entitlement.EntitlementMapping;
import com.bridalio.vault.entitlement.EntitlementMappingType;
import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.entitlement.PaymentEntitlement;
import com.bridalio.vault.entitlement.QuotaEntitlement;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.entitlement.command.EntitlementCommand;
import com.bridalio.vault.web.admin.manage.entitlement.filter.EntitlementsFilter;
import com.bridalio.vault.web.admin.manage.entitlement.model.EntitlementDetailModel;
import com.bridalio.vault.web.admin.manage.entitlement.model.EntitlementModel;
import com.bridalio.vault.web.admin.manage.entitlement.suggestion.EntitlementSuggestion;
import com.bridalio.vault.web.admin.manage.periodicrecharge.model.PeriodicRechargeModel;
import com.bridalio.vault.web.admin.manage.quota.model.QuotaModel;
import com.bridalio.vault.web.util.Metadata;

import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import static com.bridalio.vault.entitlement.EntitlementTargetType.PERSONAL;
import static com.bridalio.vault.entitlement.EntitlementTargetType.SHARED;
import static java.util.stream.Collectors.joining;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;

@Controller
@RequestMapping("/manage")
public class EntitlementController {

    /**
     * Mapping value that marks a default entitlement. The detail view checks it against every
     * mapping, while the edit view checks only group mapping values.
     */
    private static final String DEFAULT_ENTITLEMENT = "*";

    @Autowired
    private EntitlementManagementService entitlementManagementService;

    @Autowired
    private UserManagement userManagement;

    @Autowired
    private PreselectedValueUtility preselectedValueUtility;

    @RequestMapping(value = "/entitlements/suggestion", method = GET)
    @ResponseBody
    public EntitlementSuggestion getQuotaSubjects(@RequestParam String query,
                                                  @RequestParam(required = false, defaultValue = "1") int page) {
        // Suggestions are paged ten at a time and sorted ascending by summary. The page number is
        // 1 when the parameter is absent.
        return new EntitlementSuggestion(entitlementManagementService.suggestEntitlements(query,
                BasicFilter.of(page, 10, SortOrder.ASC, "summary")));
    }

    @RequestMapping(value = "/entitlements", method = GET)
    public String entitlements(@Posted EntitlementCommand createCommand, EntitlementsFilter filter, Model model) {
        // Summary and type narrow the query, and the filter object supplies paging. Assignment
        // filtering happens afterwards, per entitlement, so the shown list can be shorter than a
        // page. Pagination is still built from this unfiltered result.
        FilterResult<Entitlement> entitlements =
                entitlementManagementService.getEntitlements(filter.getSummary(), filter.getType(), filter);
        List<EntitlementModel> models = getEntitlementModels(filter, entitlements);
        model.addAttribute("entitlements", models);
        model.addAttribute("createCommand", createCommand);
        model.addAttribute("pagination", new PaginationSupport(entitlements));
        model.addAttribute("filter", filter);
        return "manage/entitlement/list";
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}", method = GET)
    public String entitlement(@PathVariable String entitlementGuid, Model model) {
        Entitlement entitlement = entitlementManagementService.findEntitlement(entitlementGuid);
        List<EntitlementMapping> entitlementMappings = entitlementManagementService.findEntitlementMappings(entitlement);

        model.addAttribute("entitlement", new EntitlementDetailModel(entitlement, entitlementMappings, userManagement));
        // The edit command is built from the same mappings as the detail model, so the inline edit
        // form on the detail page starts filled in.
        model.addAttribute("editCommand",
                getEntitlementCommand(entitlement, entitlementMappings));

        // Quota attributes are added only when the quota entitlement has at least one quota. Both
        // casts rely on getType() matching the concrete class.
        if (entitlement.getType() == EntitlementType.QUOTA && !((QuotaEntitlement) entitlement).getQuotas().isEmpty()) {
            addQuotaEntitlementRelatedAttributes(model, (QuotaEntitlement) entitlement);
        } else if (entitlement.getType() == EntitlementType.PAYMENT) {
            addPaymentEntitlementRelatedAttributes(model, (PaymentEntitlement) entitlement);
        }

        // Here user mappings count as well as group mappings, unlike the check in editBody.
        model.addAttribute("isDefault",
                entitlementMappings.stream().anyMatch(mapping -> mapping.getValue().equals(DEFAULT_ENTITLEMENT)));
        return "manage/entitlement/detail";
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}/show-edit", method = GET)
    public String entitlementDetailAndEdit(RedirectAttributes attributes) {
        // A one-shot flash flag is set for the detail page, which is requested next. The
        // {entitlementGuid} placeholder stays in the view name for resolution against the current
        // request path.
        attributes.addFlashAttribute("showEdit", true);
        return "servletRelative:/manage/entitlements/{entitlementGuid}";
    }

    @RequestMapping(value = "/entitlements/new", method = GET)
    public String newBody(Model model) {
        model.addAttribute("createCommand", new EntitlementCommand());
        return "manage/entitlement/new";
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}/edit", method = GET)
    public String editBody(@PathVariable String entitlementGuid, Model model) {
        // The form is rebuilt from stored data, not from any earlier submission.
        EntitlementCommand command = getEntitlementCommand(entitlementGuid);
        model.addAttribute("editCommand", command);
        // The default flag comes only from group values, which were joined into a string and are
        // split again here. For example, "*, staff" becomes ["*", "staff"], so the flag is true.
        model.addAttribute("isDefault", getMappingValues(command.getGroupMappingValues())
                .stream().anyMatch(value -> value.equals(DEFAULT_ENTITLEMENT)));

        // The entitlement is looked up again because getEntitlementCommand returns only the
        // command, not the entity.
        Entitlement entitlement = entitlementManagementService.findEntitlement(entitlementGuid);
        if (entitlement.getType() == EntitlementType.QUOTA && !((QuotaEntitlement) entitlement).getQuotas().isEmpty()) {
            addQuotaEntitlementRelatedAttributes(model, (QuotaEntitlement) entitlement);
        } else if (entitlement.getType() == EntitlementType.PAYMENT) {
            addPaymentEntitlementRelatedAttributes(model, (PaymentEntitlement) entitlement);
        }
        return "manage/entitlement/edit";
    }

    @RequestMapping(value = "/entitlements/new", method = POST)
    public String createEntitlement(@Valid EntitlementCommand createCommand) {
        // The group and user strings are split into lists before they reach the service. The GUID
        // of the returned entitlement builds the target page.
        Entitlement entitlement = entitlementManagementService.createEntitlementMappings(
                createCommand.getSummary(),
                createCommand.getTargetType(),
                getMappingValues(createCommand.getGroupMappingValues()),
                getMappingValues(createCommand.getUserMappingValues()),
                createCommand.getType(),
                createCommand.getQuotas(),
                createCommand.getInitialBalance(),
                createCommand.getMinimumBalance(),
                createCommand.getPeriodicRecharges(),
                Metadata.ypsGuiMetadata()
        );
        // The success message is reported before the view name is returned, so it is available on
        // the page that follows.
        ControllerUtilities.reportSuccess(L10n.messageId("An entitlement has been created."));
        return "servletRelative:/manage/entitlements/" + entitlement.getGuid();
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}/edit", method = POST)
    public String editEntitlement(@PathVariable String entitlementGuid, @Valid EntitlementCommand editCommand) {
        // Unlike creation, editing passes the command's default-entitlement flag and takes the
        // GUID from the path. Summary and target type are passed in a different argument order
        // than in createEntitlementMappings.
        Entitlement entitlement = entitlementManagementService.editEntitlementMappings(
                entitlementGuid,
                editCommand.isDefaultEntitlement(),
                editCommand.getTargetType(),
                editCommand.getSummary(),
                getMappingValues(editCommand.getGroupMappingValues()),
                getMappingValues(editCommand.getUserMappingValues()),
                editCommand.getType(),
                editCommand.getQuotas(),
                editCommand.getInitialBalance(),
                editCommand.getMinimumBalance(),
                editCommand.getPeriodicRecharges(),
                Metadata.ypsGuiMetadata()
        );
        ControllerUtilities.reportSuccess(L10n.messageId("An entitlement has been updated."));
        return "servletRelative:/manage/entitlements/" + entitlement.getGuid();
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}/refresh", method = POST)
    public String refreshEntitlement(@PathVariable String entitlementGuid) {
        // The service does the refresh, and the view name returns to the same detail page through
        // its path placeholder.
        entitlementManagementService.refreshEntitlement(entitlementGuid);
        ControllerUtilities.reportSuccess(L10n.messageId("Entitlement has been refreshed."));
        return "servletRelative:/manage/entitlements/{entitlementGuid}";
    }

    @RequestMapping(value = "/entitlements/{entitlementGuid}/remove", method = POST)
    public String removeEntitlement(@PathVariable String entitlementGuid) {
        // After deletion, the detail page no longer applies, so the view name points at the list.
        entitlementManagementService.deleteEntitlement(entitlementGuid);
        ControllerUtilities.reportSuccess(L10n.messageId("An entitlement has been removed."));
        return "servletRelative:/manage/entitlements";
    }

    /**
     * The balances go under dotted attribute names. Recharges go in twice: as display models and
     * as a JSON list of id and name pairs used for preselection.
     */
    private void addPaymentEntitlementRelatedAttributes(Model model, PaymentEntitlement entitlement) {
        List<PeriodicRecharge> recharges = entitlement.getRecharges();
        List<PeriodicRechargeModel> rechargeModels = ControllerUtilities.mapToModel(recharges, PeriodicRechargeModel::new);
        model.addAttribute("entitlement.initialBalance", entitlement.getInitialBalance());
        model.addAttribute("entitlement.minimumBalance", entitlement.getMinimumBalance());
        model.addAttribute("recharges", rechargeModels);
        model.addAttribute("selectedRecharges", selectedRechargesToJson(recharges));
    }

    private void addQuotaEntitlementRelatedAttributes(Model model, QuotaEntitlement entitlement) {
        List<Quota> quotas = entitlement.getQuotas();
        List<QuotaModel> quotaModels = ControllerUtilities.mapToModel(quotas, QuotaModel::new);
        model.addAttribute("quotas", quotaModels);
        model.addAttribute("selectedQuotas", selectedQuotasToJson(quotas));
    }

    /**
     * For each entitlement on the current page, mappings matching the filter's assignedTo and
     * mappingType are counted. Entitlements with zero matches are skipped. Each kept entitlement
     * costs three more service calls, for the user count, group count and target type, so a page
     * of n kept rows makes 4n calls.
     */
    private List<EntitlementModel> getEntitlementModels(EntitlementsFilter filter,
                                                        FilterResult<Entitlement> entitlements) {
        List<EntitlementModel> models = Lists.newArrayList();
        entitlements.getResults().forEach(entitlement -> {
            long countOfMappings =
                    entitlementManagementService.countOfEntitlementMappings(entitlement,
                            filter.getAssignedTo(), filter.getMappingType());
            if (countOfMappings == 0) {
                return;
            }
            long countOfUsers = entitlementManagementService.countOfAssignedUsers(entitlement);
            long countOfGroups = entitlementManagementService.countOfAssignedGroups(entitlement);
            EntitlementTargetType targetType = entitlementManagementService.getTargetTypeForEntitlement(entitlement);
            models.add(new EntitlementModel(entitlement, countOfUsers, countOfGroups, targetType));
        });
        return models;
    }

    /**
     * A null or blank string gives an empty list. Otherwise the string is trimmed and split on
     * commas along with any whitespace around them. For example, " a , b,c " gives ["a", "b",
     * "c"], and "a," gives ["a"] because split drops trailing empty strings. A non-blank result is
     * a fixed-size list from Arrays.asList.
     */
    private List<String> getMappingValues(@Valid String mappingValuesString) {
        if (StringUtils.isBlank(mappingValuesString)) {
            return Lists.newArrayList();
        }
        return Arrays.asList(mappingValuesString.trim().split("\\s*,\\s*"));
    }

    private EntitlementCommand getEntitlementCommand(String entitlementGuid) {
        Entitlement entitlement = entitlementManagementService.findEntitlement(entitlementGuid);
        List<EntitlementMapping> entitlementMappings = entitlementManagementService.findEntitlementMappings(entitlement);
        return getEntitlementCommand(entitlement, entitlementMappings);
    }

    /**
     * Form state is rebuilt from the stored entity. The target type is SHARED if any mapping is
     * shared, otherwise PERSONAL. Balances are set only for payment entitlements, and quotas and
     * recharges are not set on the command.
     */
    private EntitlementCommand getEntitlementCommand(Entitlement entitlement,
                                                     List<EntitlementMapping> entitlementMappings) {
        EntitlementCommand command = new EntitlementCommand();
        command.setType(entitlement.getType());
        command.setGroupMappingValues(getGroupMappingValues(entitlementMappings));
        command.setUserMappingValues(getUserMappingValues(entitlementMappings));
        command.setSummary(entitlement.getSummary());
        command.setTargetType(entitlementMappings
                .stream()
                .anyMatch(mapping -> mapping.getTargetType() == SHARED) ? SHARED : PERSONAL);

        if (entitlement instanceof PaymentEntitlement) {
            command.setInitialBalance(((PaymentEntitlement) entitlement).getInitialBalance());
            command.setMinimumBalance(((PaymentEntitlement) entitlement).getMinimumBalance());
        }
        return command;
    }

    /**
     * Each user mapping value is passed through getUserLookupKey, so the form shows lookup keys
     * rather than stored values. The values are joined with ", ", which getMappingValues splits
     * back into a list.
     */
    private String getUserMappingValues(List<EntitlementMapping> entitlementMappings) {
        return entitlementMappings
                .stream()
                .filter(mapping -> mapping.getType() == EntitlementMappingType.USER)
                .map(mapping -> entitlementManagementService.getUserLookupKey(mapping.getValue()))
                .collect(joining(", "));
    }

    /**
     * Group values are joined as stored, with no lookup, using the same ", " separator.
     */
    private String getGroupMappingValues(List<EntitlementMapping> entitlementMappings) {
        return entitlementMappings
                .stream()
                .filter(mapping -> mapping.getType() == EntitlementMappingType.GROUP)
                .map(EntitlementMapping::getValue)
                .collect(joining(", "));
    }

    /**
     * Each quota becomes a pair of GUID and name, serialized to JSON by the shared utility for the
     * preselected quota picker.
     */
    private String selectedQuotasToJson(List<Quota> quotas) {
        return preselectedValueUtility.preselectedValuesToJSON(quotas, quota -> new PreselectedValueModel(
                quota.getGuid(), quota.getName()));
    }

    /**
     * Recharges are keyed by getId(), whereas quotas are keyed by GUID.
     */
    private String selectedRechargesToJson(List<PeriodicRecharge> recharges) {
        return preselectedValueUtility.preselectedValuesToJSON(recharges, recharge -> new PreselectedValueModel(
                recharge.getId(), recharge.getName()));
    }
}
