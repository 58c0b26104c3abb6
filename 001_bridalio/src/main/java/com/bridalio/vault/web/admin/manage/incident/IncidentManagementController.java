/*
 * Serves the admin incident pages. One handler lists incidents grouped, one lists single incidents
 * filtered by text, date range, source and level, and one removes selected incidents. Both list
 * handlers send their filter to IncidentService, which also gets the filter as the paging and
 * sorting argument. They map the results to view models and add every source and level for the
 * filter controls, plus pagination and the filter itself. Removal redirects to the first page of
 * the filtered list.
 */
package com.bridalio.vault.web.admin.manage.incident;

import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.incident.Incident;
import com.bridalio.vault.incident.IncidentGrouped;
import com.bridalio.vault.incident.IncidentLevel;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.web.admin.manage.incident.filter.IncidentFilterModel;
import com.bridalio.vault.web.admin.manage.incident.filter.IncidentGroupedFilterModel;
import com.bridalio.vault.web.admin.manage.incident.model.IncidentGroupedModel;
import com.bridalio.vault.web.admin.manage.incident.model.IncidentModel;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/manage/incidents")
public class IncidentManagementController {

	@Autowired
	private IncidentService incidentService;

	/**
	 * Grouped view: matches on sources, levels and search text only, with no date range.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	public String systemIncidentsGrouped(IncidentGroupedFilterModel filter, Model model) {
		FilterResult<IncidentGrouped> results = incidentService.filterGroupedIncidents(filter.getSources(),
				filter.getLevels(), filter.getSearch(),
				filter);
		model.addAttribute("incidents", ControllerUtilities.mapToModel(results.getResults(), IncidentGroupedModel::new));
		model.addAttribute("sources", Arrays.asList(IncidentSource.values()));
		model.addAttribute("levels", Arrays.asList(IncidentLevel.values()));
		model.addAttribute("pagination", new PaginationSupport(results));
		model.addAttribute("filter", filter);
		return "manage/incident/incidents-grouped";
	}

	@RequestMapping(value = "/filtered", method = RequestMethod.GET)
	public String systemIncidents(IncidentFilterModel filter, Model model) {
		// Both dates are moved to UTC, and the end bound gets one extra day so incidents on the
		// "to" date itself are included.
		FilterResult<Incident> results = incidentService.filterIncidents(filter.getSearch(),
				DateUtil.toUtc(filter.getFrom()), DateUtil.toUtcPlusOneDay(filter.getTo()),
				filter.getSources(), filter.getLevels(), filter);
		// Mapped one-to-one from the current page of results; the pagination helper uses the same
		// FilterResult.
		model.addAttribute("incidents", ControllerUtilities.mapToModel(results.getResults(), IncidentModel::new));
		model.addAttribute("sources", Arrays.asList(IncidentSource.values()));
		model.addAttribute("levels", Arrays.asList(IncidentLevel.values()));
		model.addAttribute("pagination", new PaginationSupport(results));
		model.addAttribute("filter", filter);
		return "manage/incident/incidents";
	}

	@RequestMapping(value = "/remove-selected", method = RequestMethod.POST)
	public String removeSelected(SelectedLongsCommand selectedIncidents) {
		// An empty selection skips the service call and the success message but still redirects.
		if (!selectedIncidents.getItems().isEmpty()) {
			incidentService.removeIncidents(selectedIncidents.getItems());
			ControllerUtilities.reportSuccess(L10n.messageId("All selected system incidents have been removed."));
		}
		// Always goes back to page 1 of the filtered list, so a page that is now empty after
		// removal is not shown.
		return "servletRelative:/manage/incidents/filtered?page=1";
	}
}
