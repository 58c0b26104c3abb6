/*
 * Carries the outcome of processing one income, a flag asking for the recharging session to stop,
 * and a failure message.
 */
package com.bridalio.spm.domain;

public class IncomeResult {
    private IncomeProcessingResult incomeProcessingResult;
    private boolean stopRechargingSession;
    private String failMessage;

    /**
     * Used when a failure message or a stop request must go back with the outcome.
     */
    public IncomeResult(IncomeProcessingResult incomeProcessingResult, boolean stopRechargingSession, String failMessage) {
        this.incomeProcessingResult = incomeProcessingResult;
        this.stopRechargingSession = stopRechargingSession;
        this.failMessage = failMessage;
    }

    /**
     * Leaves stopRechargingSession false and failMessage null; the flag can still be raised
     * afterwards through its setter.
     */
    public IncomeResult(IncomeProcessingResult incomeProcessingResult) {
        this.incomeProcessingResult = incomeProcessingResult;
    }

    public IncomeProcessingResult getIncomeProcessingResult() {
        return incomeProcessingResult;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public boolean getStopRechargingSession() {
        return stopRechargingSession;
    }

    /**
     * The only mutable field, so a result can be marked to stop the session after it has been
     * built.
     */
    public void setStopRechargingSession(boolean stopRechargingSession) {
        this.stopRechargingSession = stopRechargingSession;
    }
}
