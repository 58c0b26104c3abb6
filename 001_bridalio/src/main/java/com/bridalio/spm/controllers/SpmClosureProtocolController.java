/*
 * Runs a closure on the main connection for the authenticated device's id, using the user type
 * taken from the request. The service call is wrapped so that any throwable becomes an ERROR
 * result rather than a failed exchange. On failure, an error id is generated, logged with the
 * stack trace, reported as an SPM incident and embedded in a localized message returned to the
 * device. The closure protocol is enabled per channel once the device authenticates.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.utils.LocaleUtil;
import com.bridalio.fpb.spm.closure.ClosureResult;
import com.bridalio.fpb.spm.closure.PerformClosureRequest;
import com.bridalio.fpb.spm.closure.PerformClosureResponse;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.vault.domain.spm.UserType;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.service.spm.SpmClosureService;
import com.bridalio.vault.util.EnumConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class SpmClosureProtocolController {

    private static final Logger logger = LoggerFactory.getLogger(SpmClosureProtocolController.class);
    @Autowired
    private SpmClosureService spmClosureService;
    @Autowired
    private IncidentService incidentService;

    @AccessibleByAuthenticatedDevice
    @RequestMapping(PerformClosureRequest.class)
    public PerformClosureResponse processPerformClosureRequest(PerformClosureRequest request, ChannelScope channelScope) {
        logger.debug("Processing {}", PerformClosureRequest.class.getName());
        // Converted before the try block, so a failure in this conversion is not turned into an
        // ERROR response.
        UserType userType = EnumConverter.convert(request.getUserType(), UserType.class);
        PerformClosureResponse.Builder response = PerformClosureResponse.newBuilder();
        try {
            spmClosureService.performClosure(channelScope.getDeviceId(), userType);
            response.setResult(ClosureResult.OK);
            logger.debug("{} processed ok", PerformClosureRequest.class.getName());
        } catch (Throwable t) {
            final String errId = incidentService.generateErrorMessageUid();
            // In the array form the throwable is the last element, so SLF4J fills the two
            // placeholders and prints its stack trace.
            logger.error("Failed to process {}, errId={}", new Object[]{PerformClosureRequest.class.getName(), errId, t});
            incidentService.error(IncidentSource.SPM, "Closure failed", "See logs for more info", errId);
            // The same errId appears in the log, the incident and this message, so a message the
            // device reports can be matched to its log entry.
            String errMsg = LocaleUtil.getInternalErrorMessage(SpmClosureProtocolController.class, channelScope, errId);
            response.setResult(ClosureResult.ERROR);
            response.setFailMessage(errMsg);
        }
        return response.build();
    }

    @DeviceAuthenticated
    public void deviceAuthenticated(ChannelScope channelScope) {
        channelScope.enableProtocol(Protocol.SPM_CLOSURE);
    }
}
