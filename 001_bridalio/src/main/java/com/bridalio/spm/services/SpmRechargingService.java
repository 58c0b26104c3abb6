/*
 * Contract for recharging sessions. startRechargingSession opens a session for a user session and
 * account and returns a long. Every other method except processOfflineLogIncome is keyed by a
 * rechargingSessionId. Online income is reported per sequence id, either settled directly or held
 * and later committed with a processing-instruction result, and a finish call closes the session
 * with totals. A separate offline path takes logged income entries and a finish call with summary
 * data. Credit information, cash configuration and disconnection are also looked up per session.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.spm.domain.CashDescriptor;
import com.bridalio.spm.domain.HeldIncomeProcessingInstruction;
import com.bridalio.spm.domain.IncomeResult;
import com.bridalio.spm.domain.ProcessingInstructionResult;
import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.MoneyType;
import com.bridalio.vault.domain.spm.OfflineLogIncome;
import com.bridalio.vault.domain.spm.OfflineRechargingSessionSummary;
import com.bridalio.vault.domain.spm.RechargingSessionResult;
import com.bridalio.vault.service.spm.RechargingSessionParameters;

import java.math.BigDecimal;
import java.util.Collection;

public interface SpmRechargingService {

    /**
     * Starts a recharging session
     *
     * @param userSessionId uniquely identifies this user session
     * @param accountId the money account being recharged
     * @param rechargingSessionParameters
     */
    public long startRechargingSession(long userSessionId, long accountId,
            RechargingSessionParameters rechargingSessionParameters);

    public IncomeResult incomeMoney(long rechargingSessionId,
            int sequenceId,
            BigDecimal cashAmount,
            MoneyType moneyType);

    /**
     * Unlike incomeMoney, this returns an instruction rather than a result. commitIncome takes the
     * same session and sequence id, together with the outcome of that instruction, and produces
     * the IncomeResult.
     */
    public HeldIncomeProcessingInstruction incomeHeld(long rechargingSessionId,
            int sequenceId,
            BigDecimal cashAmount,
            MoneyType moneyType);

    public IncomeResult commitIncome(long rechargingSessionId,
            int sequenceId,
            ProcessingInstructionResult processingInstructionResult);

    /**
     * Parameter order here is item count first, then amount.
     */
    public void finishRechargingSession(long rechargingSessionId,
            int totalItems,
            BigDecimal total,
            RechargingSessionResult rechargingSessionResult);

    @Deprecated
    public void startOfflineRechargingSession(long rechargingSessionId);

    Collection<CashDescriptor> getSpmRechargingConfiguration(Collection<CashDescriptor> cashDescriptors, long rechargingSessionId);

    public void processOfflineLogIncome(OfflineLogIncome offlineLogIncome);

    /**
     * This offline variant takes the amount before the item count, the reverse of
     * finishRechargingSession, so swapping the two arguments does not fail to compile.
     */
    public void finishOfflineRechargingSession(long rechargingSessionId,
            BigDecimal totalValue,
            int totalItems,
            int incompleteCount,
            OfflineRechargingSessionSummary summary,
            long timestamp);

    public CreditInfo getCreditInfo(long rechargingSessionId, ChannelScope channelScope);

    /**
     * Takes a boxed Long. UserSessionServiceImpl calls it once for each recharging session of a
     * user session it closes and ignores the boolean result.
     */
    public boolean disconnectRechargingSession(Long rechargingSessionId);
}
