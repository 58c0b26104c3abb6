/*
 * Handles the recharging protocol on a device's main connection: each annotated handler turns an
 * incoming message into calls on the recharging service and builds the reply message. The channel
 * scope holds the shared state, the current recharging session id. The start handler sets it. The
 * income, held-income, instruction-result and finish handlers check incoming messages against it.
 * Finish clears it, and channel close uses it to report and disconnect a session left open.
 * Amounts cross the wire as graded values and are converted to and from BigDecimal by the balance
 * service.
 */
package com.bridalio.spm.controllers;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.ChannelEvent;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.UserAuthenticated;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedUser;
import com.bridalio.fpb.server.controller.access.RequireSignedMessage;
import com.bridalio.fpb.server.utils.LocaleUtil;
import com.bridalio.fpb.shared.LimitsInfo;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.HeldIncome;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstruction;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.Income;
import com.bridalio.fpb.spm.recharging.IncomeProcessingResult;
import com.bridalio.fpb.spm.recharging.IncomeResult;
import com.bridalio.fpb.spm.recharging.ProcessingInstruction;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsPreRechargingInfoRequest;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsPreRechargingInfoResponse;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsRequest;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsResponse;
import com.bridalio.fpb.spm.recharging.RechargingSessionStartedResponse;
import com.bridalio.fpb.spm.recharging.RefuseReason;
import com.bridalio.fpb.spm.recharging.SessionStartResult;
import com.bridalio.fpb.spm.recharging.StartRechargingSessionRequest;
import com.bridalio.spm.domain.ProcessingInstructionResult;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.spm.services.SpmContextService;
import com.bridalio.spm.services.SpmRechargingService;
import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.MoneyType;
import com.bridalio.vault.domain.spm.RechargingSessionResult;
import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.service.spm.RechargingSessionParameters;
import com.bridalio.vault.util.EnumConverter;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.math.BigDecimal;
import java.util.Currency;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Marked for the MAIN connection type, while the system-information controller is marked
 * MANAGEMENT.
 */
@DeviceController(type = DeviceConnectionType.MAIN)
public class SpmRechargingProtocolController {
	private final static Logger logger = LoggerFactory.getLogger(SpmRechargingProtocolController.class);

	@Autowired
	private SpmBalanceService balanceService;

	@Autowired
	private SpmRechargingService rechargingService;

	@Autowired
	private IncidentService incidentService;

	@Autowired
	private ConfigurationService configuration;

	/**
	 * Used here only to render the channel context as text for incident records.
	 */
	@Autowired
	private SpmContextService spmContextService;

	@AccessibleByAuthenticatedUser
	@RequestMapping(Income.class)
	public IncomeResult processSpmRechargingMoneyIncome(Income request, ChannelScope channelScope) {
		logger.debug("Processing {}", Income.class.getName());

		int sequenceId = request.getSequenceId();
		MoneyType type = EnumConverter.convert(request.getType(), MoneyType.class);
		// The wire value is graded, so it is converted to a BigDecimal amount before it reaches
		// the service.
		BigDecimal value = balanceService.convertFromValueWithGrade(request.getValue());
		long rechargingSessionId = request.getRechargingSessionId();

		// Rejects a message whose session id differs from the one stored on this channel by the
		// start handler; Validate.isTrue throws IllegalArgumentException, so the service is never
		// called. The long is boxed and compared with the scope value, so a null scope id (no
		// session started, or already finished) also fails.
		Validate.isTrue(ObjectUtils.equals(rechargingSessionId, channelScope.getRechargingSessionId()));

		logger.debug("Calling underlying service");
		com.bridalio.spm.domain.IncomeResult serviceIncomeResult = rechargingService.incomeMoney(rechargingSessionId, sequenceId, value, type);
		logger.debug("Service return ok, returning result message");

		// Sequence and session ids are echoed from the request so the device can match the reply
		// to the message it sent; the domain enums are mapped to protocol enums by EnumConverter.
		return IncomeResult.newBuilder()
				.setIncomeProcessingResult(EnumConverter.convert(serviceIncomeResult.getIncomeProcessingResult(), IncomeProcessingResult.class))
				.setRechargingSessionId(rechargingSessionId)
				.setSequenceId(sequenceId)
				.setStopRechargingSession(serviceIncomeResult.getStopRechargingSession())
				.build();
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(HeldIncome.class)
	public HeldIncomeProcessingInstruction processSpmRechargingHeldMoneyIncome(HeldIncome request, ChannelScope channelScope) {
		logger.debug("Processing {}", HeldIncome.class.getName());

		int sequenceId = request.getSequenceId();
		MoneyType type = EnumConverter.convert(request.getType(), MoneyType.class);
		BigDecimal value = balanceService.convertFromValueWithGrade(request.getValue());
		long rechargingSessionId = request.getRechargingSessionId();

		Validate.isTrue(ObjectUtils.equals(rechargingSessionId, channelScope.getRechargingSessionId()));

		logger.debug("Calling underlying service");
		com.bridalio.spm.domain.HeldIncomeProcessingInstruction heldIncomeProcessingInstruction =
				rechargingService.incomeHeld(rechargingSessionId, sequenceId, value, type);
		logger.debug("Service returned {}, returning result message", heldIncomeProcessingInstruction.getProcessingInstruction().name());

		HeldIncomeProcessingInstruction.Builder builder = HeldIncomeProcessingInstruction.newBuilder();
		builder.setSequenceId(sequenceId);
		builder.setRechargingSessionId(rechargingSessionId);
		builder.setInstruction(EnumConverter.convert(heldIncomeProcessingInstruction.getProcessingInstruction(), ProcessingInstruction.class));

		// Limits and refuse reason are optional in the service result; each is copied only when
		// present, with limit amounts converted back to graded values, so absent parts stay unset
		// in the message.
		if( heldIncomeProcessingInstruction.getLimitsInfo() != null ) {
			builder.setLimits(LimitsInfo.newBuilder()
					.setMaxLimit(balanceService.convertToValueWithGrade(heldIncomeProcessingInstruction.getLimitsInfo().getMaxLimit()))
					.setUpToLimit(balanceService.convertToValueWithGrade(heldIncomeProcessingInstruction.getLimitsInfo().getUpToLimit()))
			);
		}

		if( heldIncomeProcessingInstruction.getRefuseReason() != null ) {
			builder.setRefuseReason(EnumConverter.convert(heldIncomeProcessingInstruction.getRefuseReason(), RefuseReason.class));
		}

		return builder.build();
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(HeldIncomeProcessingInstructionResult.class)
	public IncomeResult processSpmRechargingActionResult(HeldIncomeProcessingInstructionResult request, ChannelScope channelScope) throws Exception {
		int sequenceId = request.getSequenceId();
		long rechargingSessionId = request.getRechargingSessionId();

		Validate.isTrue(ObjectUtils.equals(rechargingSessionId, channelScope.getRechargingSessionId()));

		ProcessingInstructionResult domainInstruction = EnumConverter.convert(request.getInstructionResult(), ProcessingInstructionResult.class);

		logger.debug("Calling underlying service");
		try
		{
			com.bridalio.spm.domain.IncomeResult incomeResult = rechargingService.commitIncome(rechargingSessionId, sequenceId, domainInstruction);
			logger.debug("Service returned {}, returning result message", incomeResult.getIncomeProcessingResult().name());

			IncomeResult.Builder builder = IncomeResult.newBuilder()
					.setSequenceId(sequenceId)
					.setRechargingSessionId(rechargingSessionId)
					.setIncomeProcessingResult(EnumConverter.convert(incomeResult.getIncomeProcessingResult(), IncomeProcessingResult.class))
					.setStopRechargingSession(incomeResult.getStopRechargingSession());

			// The service's fail message is not sent to the device as is: it is logged with a
			// fresh error id, recorded as an incident, and replaced by a localized internal-error
			// message carrying that id, so the device text can be matched to the log.
			if( incomeResult.getFailMessage() != null ) {
				String errId = incidentService.generateErrorMessageUid();
				logger.error("Error during processing income: {}, errId={}", incomeResult.getFailMessage(), errId);
				incidentService.error(IncidentSource.SPM,
						"Income processing failed",
						spmContextService.toString(channelScope), errId);
				builder.setFailMessage(LocaleUtil.getInternalErrorMessage(SpmRechargingProtocolController.class, channelScope, errId));
			}

			return builder.build();
		} catch( Throwable t ) {
			String errId = incidentService.generateErrorMessageUid();
			logger.error("Internal error during processing income, errId={}", errId, t);
			incidentService.error(IncidentSource.SPM,
					"Recharging service has failed",
					spmContextService.toString(channelScope), errId);

			// The failure reply reuses the request's ids, reports FAILED and asks the device to
			// stop the session.
			return IncomeResult.newBuilder()
					.setSequenceId(sequenceId)
					.setRechargingSessionId(rechargingSessionId)
					.setIncomeProcessingResult(IncomeProcessingResult.FAILED)
					.setStopRechargingSession(true)
					.setFailMessage(LocaleUtil.getInternalErrorMessage(SpmRechargingProtocolController.class, channelScope, errId))
					.build();
		}
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(StartRechargingSessionRequest.class)
	public RechargingSessionStartedResponse processStartRechargingSessionRequest(StartRechargingSessionRequest rechargingSessionRequest, ChannelScope channelScope) {

		RechargingSessionStartedResponse.Builder response = RechargingSessionStartedResponse.newBuilder()
				.setUserSessionId(rechargingSessionRequest.getUserSessionId());

		long accountId = channelScope.getSelectedCustomerAccountId();
		RechargingSessionParameters rechargingSessionParameters = new RechargingSessionParameters();
		// Only the currency code goes into the parameters; the account comes from the channel
		// scope, not from the request.
		rechargingSessionParameters.setCurrencyIsoCode(rechargingSessionRequest.getCurrencyIsoCode());

		logger.debug("Starting recharging session (account={}, user session {}", accountId, rechargingSessionRequest.getUserSessionId());
		
		// The configured currency code is turned into its ISO 4217 numeric code (for example "EUR"
		// gives 978) to compare with the numeric code the device sends; a mismatch returns
		// REJECTED before any session is created.
		int systemCurrencyIsoCode = Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY)).getNumericCode();
		
		if (!ObjectUtils.equals(systemCurrencyIsoCode, rechargingSessionRequest.getCurrencyIsoCode())) {
			return response
					.setResult(SessionStartResult.REJECTED)
					.setFailMessage("Currency configured on SPM is not compatible with system currency")
					.build();
		}
		
		try {
			long rechargingSessionId = rechargingService.startRechargingSession(rechargingSessionRequest.getUserSessionId(), accountId, rechargingSessionParameters);
			logger.debug("Started recharging session (id={}, account={}, for user session {}", rechargingSessionId, accountId, rechargingSessionRequest.getUserSessionId());

			// Storing the id on the channel is what lets later income and finish messages pass
			// their session check and lets channel close detect an open session.
			channelScope.setRechargingSessionId(rechargingSessionId);

			return response
					.setRechargingSessionId(rechargingSessionId)
					.setResult(SessionStartResult.STARTED)
					.build();

		} catch (BusinessException e) {
			// Only BusinessException becomes a REJECTED reply with a localized error message;
			// other exceptions propagate out of the handler and no session id is stored.
			String errId = incidentService.generateErrorMessageUid();
			logger.error("Failed to start recharging session, errId={}", errId);
			incidentService.error(IncidentSource.SPM,
					"Failed to start recharging session",
					spmContextService.toString(channelScope), errId);

			return response
					.setResult(SessionStartResult.REJECTED)
					.setFailMessage(LocaleUtil.getInternalErrorMessage(SpmRechargingProtocolController.class, channelScope, errId))
					.build();
		}
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(FinishRechargingSessionRequest.class)
	@RequireSignedMessage(alias = "recharging")
	public FinishRechargingSessionResponse processFinishRechargingSessionRequest(FinishRechargingSessionRequest request, ChannelScope channelScope) {

		long rechargingSessionId = request.getRechargingSummary().getRechargingSessionId();

		Validate.isTrue(ObjectUtils.equals(rechargingSessionId, channelScope.getRechargingSessionId()));

		BigDecimal total = balanceService.convertFromValueWithGrade(request.getRechargingSummary().getTotalValue());
		int totalItems = request.getRechargingSummary().getTotalItems();
		RechargingSessionResult rechargingSessionResult = EnumConverter.convert(request.getResult(), RechargingSessionResult.class);

		logger.debug("Finnishing recharging session {} with totalItems={}, total={}, result={}",
				rechargingSessionId, totalItems, total, rechargingSessionResult);

		// The scope id is cleared only after this call returns, so if finishing throws, the id
		// stays and a later channel close still raises an incident and disconnects the session.
		rechargingService.finishRechargingSession(rechargingSessionId, totalItems, total, rechargingSessionResult);

		logger.debug("Recharging session {} finnished", rechargingSessionId);

		channelScope.setRechargingSessionId(null);

		return FinishRechargingSessionResponse.newBuilder()
				.setRechargingSessionId(rechargingSessionId)
				.setResult(com.bridalio.fpb.spm.recharging.RechargingSessionResult.SESSION_OK)
				.build();
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(ReceiptFieldsRequest.class)
	public ReceiptFieldsResponse processReceiptFieldsRequest(ReceiptFieldsRequest request, ChannelScope channelScope) {

		logger.debug("Processing {}", ReceiptFieldsRequest.class.getName());

		// Credit is looked up by the request's session id together with the channel scope; the
		// amount is converted back to a graded value while currency and text are copied unchanged.
		CreditInfo creditInfo = rechargingService.getCreditInfo(request.getRechargingSessionId(), channelScope);


		com.bridalio.fpb.shared.CreditInfo credit =  com.bridalio.fpb.shared.CreditInfo.newBuilder()
				.setCurrencyIsoCode(creditInfo.getCurrencyIsoCode())
				.setCredit(balanceService.convertToValueWithGrade(creditInfo.getCredit()))
				.setCreditText(creditInfo.getCreditText())
				.build();

		return ReceiptFieldsResponse.newBuilder()
				.setRechargingSessionId(request.getRechargingSessionId())
				.setCredit(credit)
				.build();
	}

	@AccessibleByAuthenticatedUser
	@RequestMapping(ReceiptFieldsPreRechargingInfoRequest.class)
	public ReceiptFieldsPreRechargingInfoResponse processReceiptFieldsRequest(ReceiptFieldsPreRechargingInfoRequest request, ChannelScope channelScope) {

		logger.debug("Processing {}", ReceiptFieldsPreRechargingInfoRequest.class.getName());

		return ReceiptFieldsPreRechargingInfoResponse.newBuilder()
				.setRechargingSessionId(request.getRechargingSessionId())
				.setReceiptId(String.format("%d", request.getRechargingSessionId()))
				.setCustomText("TODO custom text")
				.build();
	}

	@UserAuthenticated
	public void userAuthenticated(ChannelScope channelScope) {
		channelScope.enableProtocol(Protocol.SPM_RECHARGING);
	}
	
	@ChannelEvent(type=ChannelEvent.Events.ChannelClosed)
	@AccessibleByAuthenticatedUser
	public void processDisconnect(ChannelScope channelScope) {
		// A session id still stored at close means the session was started but never finished; a
		// warning incident is raised and the service is told to disconnect it. With no id stored,
		// closing does nothing.
		if( channelScope.getRechargingSessionId() != null ) {
			String errId = incidentService.generateErrorMessageUid();
			logger.warn("SPM id={} has disconected during recharging session, errId={}", channelScope.getDeviceId(), errId);
			incidentService.warn(IncidentSource.SPM,
					"SPM disconnected during recharging session",
					spmContextService.toString(channelScope), errId);

			rechargingService.disconnectRechargingSession(channelScope.getRechargingSessionId());
		}
	}
}
