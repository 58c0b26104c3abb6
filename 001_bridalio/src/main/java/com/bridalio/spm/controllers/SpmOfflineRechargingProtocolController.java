/*
 * Receives offline recharging data from authenticated devices over the management connection:
 * individual income log entries and a final session summary. Each handler copies protocol fields
 * into domain values, converting amounts with the balance service and enums with EnumConverter,
 * then calls the recharging service. Any throwable from the service call is caught. An error id is
 * then generated and logged, and the device gets an ERROR or REJECTED result with a localized
 * message containing that id. A service call that returns normally yields ACCEPTED or CONFIRMED
 * instead. The finish message must be signed under the recharging alias, and deviceAuthenticated
 * enables the offline recharging protocol on the channel.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.controller.access.RequireSignedMessage;
import com.bridalio.fpb.server.utils.LocaleUtil;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.offline.OfflineIncomeResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncome;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncomeResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineRechargingSessionResult;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.spm.services.SpmContextService;
import com.bridalio.spm.services.SpmRechargingService;
import com.bridalio.vault.domain.spm.MoneyType;
import com.bridalio.vault.domain.spm.OfflineIncomeState;
import com.bridalio.vault.domain.spm.OfflineProcessingInstructionResult;
import com.bridalio.vault.domain.spm.OfflineRechargingSessionSummary;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.util.EnumConverter;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MANAGEMENT)
public class SpmOfflineRechargingProtocolController {
    private static final Logger logger = LoggerFactory.getLogger(SpmOfflineRechargingProtocolController.class);

    @Autowired
    private SpmRechargingService spmRechargingService;
    @Autowired
    private SpmBalanceService spmBalanceService;
    @Autowired
    private IncidentService incidentService;
    @Autowired
    private SpmContextService spmContextService;


    @RequestMapping(OfflineLogIncome.class)
    @AccessibleByAuthenticatedDevice
    public OfflineLogIncomeResult processOfflineLogIncome(OfflineLogIncome request, ChannelScope channelScope) {
        logger.debug("Processing OfflineLogIncome rechargingSession '{}', sequence '{}'", request.getRechargingSessionId(), request.getSequenceId());
        OfflineLogIncomeResult.Builder result = OfflineLogIncomeResult.newBuilder();
        // Fully qualified because the protocol message class with the same simple name is
        // imported.
        final com.bridalio.vault.domain.spm.OfflineLogIncome domainLogIncome = new com.bridalio.vault.domain.spm.OfflineLogIncome();
        domainLogIncome.setCurrencyIsoCode(request.getCurrencyIsoCode());
        domainLogIncome.setMoneyType(EnumConverter.convert(request.getType(), MoneyType.class));
        domainLogIncome.setOfflineIncomeState(EnumConverter.convert(request.getState(), OfflineIncomeState.class));
        domainLogIncome.setOfflineProcessingInstructionResult(EnumConverter.convert(request.getInstructionResult(), OfflineProcessingInstructionResult.class));
        domainLogIncome.setRechargingSessionId(request.getRechargingSessionId());
        domainLogIncome.setSequenceId(request.getSequenceId());
        domainLogIncome.setTimestamp(request.getTimestamp());
        // The amount arrives in the protocol's value-with-grade form and is turned into a
        // BigDecimal for the domain object.
        domainLogIncome.setValue(spmBalanceService.convertFromValueWithGrade(request.getValue()));
        // Session and sequence ids are set before the try, so both ACCEPTED and ERROR replies let
        // the device match the answer to its log entry.
        result.setRechargingSessionId(request.getRechargingSessionId());
        result.setSequenceId(request.getSequenceId());
        // Only the service call is guarded; a failure in the conversions above propagates out of
        // the handler instead of producing an ERROR result.
        try {
            logger.debug("Calling process offline log income on service");
            spmRechargingService.processOfflineLogIncome(domainLogIncome);
            logger.debug("Called process offline log income on service ok");
            result.setResult(OfflineIncomeResult.ACCEPTED);
            return result.build();
        } catch (Throwable t) {
            String errId = incidentService.generateErrorMessageUid();
            logger.error(String.format("Offline log processing service failed, rejecting message rechargingSession '%s', sequence '%s', errId '%s'", request.getRechargingSessionId(), request.getSequenceId(), errId), t);
            result.setResult(OfflineIncomeResult.ERROR);
            result.setFailMessage(LocaleUtil.getInternalErrorMessage(SpmClosureProtocolController.class, channelScope, errId));
            return result.build();
        }
    }

    @RequestMapping(FinishOfflineRechargingSessionRequest.class)
    @AccessibleByAuthenticatedDevice
    @RequireSignedMessage(alias = "recharging")
    public FinishOfflineRechargingSessionResponse processFinishOfflineRechargingSessionRequest(FinishOfflineRechargingSessionRequest request, ChannelScope channelScope) {

        // The summary total uses the same grade conversion as individual income values.
        final BigDecimal totalValue = spmBalanceService.convertFromValueWithGrade(request.getRechargingSummary().getTotalValue());
        request.getRechargingSummary().getCurrencyIsoCode();
        final long rechargingSessionId = request.getRechargingSummary().getRechargingSessionId();
        final int totalItems = request.getRechargingSummary().getTotalItems();
        final int incompleteCount = request.getIncompleteCount();
        // Maps the request's result enum to the domain summary type that the service consumes.
        final OfflineRechargingSessionSummary result = EnumConverter.convert(request.getResult(), OfflineRechargingSessionSummary.class);
        final long timestamp = request.getTimestamp();
        final FinishOfflineRechargingSessionResponse.Builder response = FinishOfflineRechargingSessionResponse.newBuilder();
        // Set up front, so REJECTED replies also identify the session.
        response.setRechargingSessionId(rechargingSessionId);

        try {
            logger.debug("Calling finnish offline recharging session on service");
            // All summary figures go to the service in one call, and the reply depends only on
            // whether that call throws.
            spmRechargingService.finishOfflineRechargingSession(rechargingSessionId, totalValue, totalItems, incompleteCount, result, timestamp);
            logger.debug("Called finnish offline recharging session on service ok");
            response.setResult(OfflineRechargingSessionResult.CONFIRMED);
            return response.build();
        } catch (Throwable t) {
            String errId = incidentService.generateErrorMessageUid();
            logger.error(String.format("Finish offline recharging session service failed, rejecting message rechargingSession '%s', errId '%s'", rechargingSessionId, errId), t);
            response.setResult(OfflineRechargingSessionResult.REJECTED);
            response.setFailMessage(LocaleUtil.getInternalErrorMessage(SpmClosureProtocolController.class, channelScope, errId));
            return response.build();
        }

    }

    @DeviceAuthenticated
    public void deviceAuthenticated(ChannelScope scope) {
        scope.enableProtocol(Protocol.SPM_OFFLINE_RECHARGING);
    }
}
