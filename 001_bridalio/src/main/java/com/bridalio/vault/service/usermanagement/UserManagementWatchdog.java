/*
 * Pings user management on a cron schedule and reports each outcome to a ResourceMonitor, whose
 * callbacks post an error incident or an info incident. A ping that returns counts as reachable;
 * any exception counts as unreachable.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.util.monitoring.ResourceMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

public class UserManagementWatchdog {

	@Autowired
	private UserManagement userManagement;

	@Autowired
	private IncidentService incidentService;

	private static final Logger logger = LoggerFactory.getLogger(UserManagementWatchdog.class);

	/**
	 * The callbacks read incidentService only when they run, after field injection has filled it.
	 */
	private ResourceMonitor userManagementMonitor = new ResourceMonitor() {
		@Override
		protected void whenFailedFirstTime() {
			incidentService.error(IncidentSource.GENERIC,
				"User management is offline or has another error", null, null);
		}

		@Override
		protected void whenOkAgain() {
			incidentService.info(IncidentSource.GENERIC, "User management is back online",
				null, null);
		}
	};

	@Scheduled(cron = "${authentication.watchdog.cron}")
	public void checkUserManagement() {
		logger.debug("Checking user management status");
		try {
			userManagement.ping();
			logger.debug("User management ok");
			userManagementMonitor.reportReachable();
		} catch (Exception e) {
			logger.debug("User management failed");
			userManagementMonitor.reportUnreachable();
		}
	}
}
