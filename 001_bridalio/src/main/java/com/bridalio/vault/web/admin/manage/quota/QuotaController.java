/*
 * Serves the quota admin pages under /manage: a filtered, paged list, per-quota detail and edit
 * views, pages of the personal and shared subjects assigned to a quota, create and edit form
 * posts, single and bulk removal, and a JSON suggestion endpoint. The list, detail, edit and
 * create pages all get the same reference data: days of week, months, reset period types and
 * identifiers grouped by getGroupedIdentifiers. Create and edit posts first pass the chosen
 * identifiers through getQuotaIdentifierGuids and then call QuotaAdministrationService. Every post
 * handler queues a localized success message and returns a servletRelative redirect.
 */
package com.bridalio.vault.web.admin.manage.quota;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedStringsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectAdministrationService;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.quota.web.admin.quotasubject.QuotaSubjectFilter;
import com.bridalio.quota.web.admin.quotasubject.QuotaSubjectModel;
import com.bridalio.quota.web.admin.quotasubject.SharedQuotaSubjectModel;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.quota.QuotaAdministrationService;
import com.bridalio.vault.quota.SchedulingPeriodTypes;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.subject.SharedSubject;
import com.bridalio.vault.subject.SubjectAdministrationService;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.admin.manage.quota.command.CreateQuotaCommand;
import com.bridalio.vault.web.admin.manage.quota.command.EditQuotaCommand;
import com.bridalio.vault.web.admin.manage.quota.filter.QuotaFilter;
import com.bridalio.vault.web.admin.manage.quota.model.QuotaIdentifierGroup;
import com.bridalio.vault.web.admin.manage.quota.model.QuotaIdentifierModel;
import com.bridalio.vault.web.admin.manage.quota.model.QuotaModel;
import com.bridalio.vault.web.admin.manage.quota.suggestion.QuotaSuggestion;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manage")
public class QuotaController {
	/**
	 * Name passed to QuotaIdentifierService.find to look up the identifier that stands for every
	 * page. Its guid replaces a selection made up only of "ANY".
	 */
	private static final String ALL_PAGES_QUOTA_IDENTIFIER_NAME = "ALL_PAGES";

	@Autowired
	private QuotaAdministrationService quotaAdministrationService;

	@Autowired
	private QuotaSubjectAdministrationService quotaSubjectAdministrationService;

	@Autowired
	private SubjectAdministrationService subjectAdministrationService;

	@Autowired
	private QuotaIdentifierService quotaIdentifierService;

	@Autowired
	private UserManagement userManagement;

	/**
	 * Returns JSON suggestions for quotas matching the query, ten per page and sorted by name
	 * ascending; page defaults to 1 when omitted.
	 */
	@RequestMapping(value = "/quotas/suggestions", method = RequestMethod.GET)
	@ResponseBody
	public QuotaSuggestion getQuotaSuggestions(@RequestParam String query, @RequestParam(required = false, defaultValue = "1") int page) {
		return new QuotaSuggestion(
			quotaAdministrationService.suggestQuotas(query, BasicFilter.of(page, 10, SortOrder.ASC, "name"))
		);
	}

	@RequestMapping(value = "/quotas", method = RequestMethod.GET)
	public String viewQuotas(@Posted CreateQuotaCommand createQuotaCommand, QuotaFilter filter, Model model) {
		FilterResult<Quota> quotas = quotaAdministrationService.filterQuotas(filter);

		model.addAttribute("daysOfWeek", DayOfWeek.values());
		model.addAttribute("months", Month.getMonths());
		model.addAttribute("periodTypes", SchedulingPeriodTypes.resetPeriods());
		model.addAttribute("groupedIdentifiers", getGroupedIdentifiers());
		model.addAttribute("quotas", ControllerUtilities.mapToModel(quotas.getResults(), QuotaModel::new));
		model.addAttribute("createQuotaCommand", createQuotaCommand);
		model.addAttribute("filter", filter);
		model.addAttribute("pagination", new PaginationSupport(quotas));

		return "manage/quota/list";
	}

	/**
	 * Loads the quota by guid, wrapping it together with userManagement, and adds the same
	 * reference data as the create and edit forms.
	 */
	@RequestMapping(value = "/quotas/{quotaGuid}", method = RequestMethod.GET)
	public String quotaDetail(@PathVariable String quotaGuid, Model model) {
		QuotaModel quota = new QuotaModel(quotaAdministrationService.findQuotaByGuid(quotaGuid), userManagement);

		model.addAttribute("daysOfWeek", DayOfWeek.values());
		model.addAttribute("months", Month.getMonths());
		model.addAttribute("periodTypes", SchedulingPeriodTypes.resetPeriods());
		model.addAttribute("groupedIdentifiers", getGroupedIdentifiers());
		model.addAttribute("quota", quota);

		return "manage/quota/detail";
	}

	/**
	 * Lists the personal quota subjects attached to one quota, paged by the bound filter; the
	 * quota itself is loaded separately for the view.
	 */
	@RequestMapping(value = "/quotas/{quotaGuid}/assigned-personal-quota-subjects", method = RequestMethod.GET)
	public String assignedPersonalQuotaSubjects(QuotaSubjectFilter filter, @PathVariable String quotaGuid, Model model) {
		FilterResult<QuotaSubject> result = quotaSubjectAdministrationService.filterPersonalQuotaSubjects(quotaGuid, filter);
		QuotaModel quota = new QuotaModel(quotaAdministrationService.findQuotaByGuid(quotaGuid));

		model.addAttribute("subjects", ControllerUtilities.mapToModel(result.getResults(), QuotaSubjectModel::new));
		model.addAttribute("quota", quota);
		model.addAttribute("filter", filter);
		model.addAttribute("pagination", new PaginationSupport(result));

		return "manage/quota/assigned-personal-quota-subjects";
	}

	/**
	 * Same shape as the personal list but for shared subjects, each wrapped in
	 * SharedQuotaSubjectModel.
	 */
	@RequestMapping(value = "/quotas/{quotaGuid}/assigned-shared-quota-subjects", method = RequestMethod.GET)
	public String assignedSharedQuotaSubjects(QuotaSubjectFilter filter, @PathVariable String quotaGuid, Model model) {
		FilterResult<SharedSubject> result = quotaSubjectAdministrationService.filterSharedQuotaSubjects(quotaGuid, filter);
		QuotaModel quota = new QuotaModel(quotaAdministrationService.findQuotaByGuid(quotaGuid));

		model.addAttribute("subjects", ControllerUtilities.mapToModel(result.getResults(), SharedQuotaSubjectModel::new));
		model.addAttribute("quota", quota);
		model.addAttribute("filter", filter);
		model.addAttribute("pagination", new PaginationSupport(result));

		return "manage/quota/assigned-shared-quota-subjects";
	}

	/**
	 * Same model attributes as the detail page, rendered with the edit template.
	 */
	@RequestMapping(value = "/quotas/{quotaGuid}/edit", method = RequestMethod.GET)
	public String quotaEditWindow(@PathVariable String quotaGuid, Model model) {
		QuotaModel quota = new QuotaModel(quotaAdministrationService.findQuotaByGuid(quotaGuid), userManagement);

		model.addAttribute("daysOfWeek", DayOfWeek.values());
		model.addAttribute("months", Month.getMonths());
		model.addAttribute("periodTypes", SchedulingPeriodTypes.resetPeriods());
		model.addAttribute("groupedIdentifiers", getGroupedIdentifiers());
		model.addAttribute("quota", quota);

		return "manage/quota/edit";
	}

	/**
	 * The form starts from an empty CreateQuotaCommand, with the same reference data as the edit
	 * form.
	 */
	@RequestMapping(value = "/quotas/new", method = RequestMethod.GET)
	public String quotaCreateWindow(Model model) {
		CreateQuotaCommand createQuotaCommand = new CreateQuotaCommand();

		model.addAttribute("daysOfWeek", DayOfWeek.values());
		model.addAttribute("months", Month.getMonths());
		model.addAttribute("periodTypes", SchedulingPeriodTypes.resetPeriods());
		model.addAttribute("groupedIdentifiers", getGroupedIdentifiers());
		model.addAttribute("createQuotaCommand", createQuotaCommand);

		return "manage/quota/new";
	}

	@RequestMapping(value = "/quotas/new", method = RequestMethod.POST)
	public String createQuota(@Valid CreateQuotaCommand command) {
		List<String> identifierGuids = getQuotaIdentifierGuids(command.getIdentifiers());

		Quota quota = quotaAdministrationService.createQuota(
			command.getName(),
			command.getLimit(),
			command.isThresholdEnabled(),
			command.getThresholdPercent(),
			command.getOwner(),
			identifierGuids,
			command.getPeriodType(),
			command.getNumberOfDaysPeriod(),
			command.getDayOfWeek(),
			command.getDayOfMonth(),
			command.getMonth()
		);

		ControllerUtilities.reportSuccess(L10n.messageId("A quota has been created."));

		return "servletRelative:/manage/quotas/" + quota.getGuid();
	}

	/**
	 * Mirrors createQuota, with the quota guid placed first; the redirect target keeps the
	 * {quotaGuid} placeholder rather than concatenating the value.
	 */
	@RequestMapping(value = "/quotas/{quotaGuid}/edit", method = RequestMethod.POST)
	public String editQuota(@Valid EditQuotaCommand command, @PathVariable String quotaGuid) {
		List<String> identifierGuids = getQuotaIdentifierGuids(command.getIdentifiers());

		quotaAdministrationService.updateQuota(
			quotaGuid,
			command.getName(),
			command.getLimit(),
			command.isThresholdEnabled(),
			command.getThresholdPercent(),
			command.getOwner(),
			identifierGuids,
			command.getPeriodType(),
			command.getNumberOfDaysPeriod(),
			command.getDayOfWeek(),
			command.getDayOfMonth(),
			command.getMonth()
		);

		ControllerUtilities.reportSuccess(L10n.messageId("The quota has been updated."));

		return "servletRelative:/manage/quotas/{quotaGuid}";
	}

	@RequestMapping(value = "/quotas/{quotaGuid}/remove", method = RequestMethod.POST)
	public String remove(@PathVariable String quotaGuid) {
		quotaAdministrationService.removeQuota(quotaGuid);

		ControllerUtilities.reportSuccess(L10n.messageId("The quota has been removed."));

		return "servletRelative:/manage/quotas";
	}

	/**
	 * Matches only POSTs to /quotas that carry action=REMOVE; the selected item strings are passed
	 * to removeQuotas. Redirecting to page 1 avoids landing on a page that may no longer exist
	 * after the removal.
	 */
	@RequestMapping(value = "/quotas", method = RequestMethod.POST, params = "action=REMOVE")
	public String removeSelected(@Valid SelectedStringsCommand selectedQuotas) {
		quotaAdministrationService.removeQuotas(selectedQuotas.getItems());

		ControllerUtilities.reportSuccess(L10n.messageId("Quotas have been removed."));

		return "servletRelative:/manage/quotas?page=1";
	}

	/**
	 * Turns the submitted identifier guids into what the service stores. If every entry is "ANY",
	 * the result is the single guid of the ALL_PAGES identifier; otherwise "ANY" entries are
	 * dropped and the rest keep their order. ["ANY","ANY"] gives [allPagesGuid] and ["ANY","g1"]
	 * gives ["g1"]. An empty list also gives [allPagesGuid], since allMatch is true on an empty
	 * stream.
	 */
	private List<String> getQuotaIdentifierGuids(List<String> identifierGuids) {
		boolean isAllPages = identifierGuids.stream().allMatch(guid -> guid.equals("ANY"));
		if (isAllPages) {
			return Lists.newArrayList(quotaIdentifierService.find(ALL_PAGES_QUOTA_IDENTIFIER_NAME).getGuid());
		}

		return identifierGuids.stream()
			.filter(guid -> !guid.equals("ANY"))
			.collect(Collectors.toList());
	}

	/**
	 * Builds the identifier choices for the forms, grouped by group name. Identifiers with no
	 * group are removed before grouping, which keeps them off the forms and avoids the
	 * NullPointerException that groupingBy throws on a null key.
	 */
	private List<QuotaIdentifierGroup> getGroupedIdentifiers() {
		Map<String, List<QuotaIdentifierModel>> identifiers =
			quotaIdentifierService.findAll().stream()
				.filter(identifier -> identifier.getGroup() != null)
				.map(QuotaIdentifierModel::new)
				.collect(Collectors.groupingBy(QuotaIdentifierModel::getGroup));

		// Groups come out in HashMap key-set order, which is not defined, so they may appear in
		// any order; identifiers within a group keep findAll's order.
		return identifiers.keySet().stream()
			.map(group -> new QuotaIdentifierGroup(group, identifiers.get(group)))
			.collect(Collectors.toList());
	}
}
