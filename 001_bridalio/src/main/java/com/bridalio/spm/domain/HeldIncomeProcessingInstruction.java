/*
 * Pairs a decision to accept or refuse held income with an optional refuse reason and optional
 * limit figures. The of factories build it in one call, and the shorter ones fill the missing
 * parts with null.
 */
package com.bridalio.spm.domain;

public class HeldIncomeProcessingInstruction {

    private ProcessingInstruction processingInstruction;
    private RefuseReason refuseReason;
    private LimitsInfo limitsInfo;

    /**
     * Sets all three parts; any of them may be null.
     */
    public static HeldIncomeProcessingInstruction of(ProcessingInstruction processingInstruction, RefuseReason refuseReason, LimitsInfo limitsInfo) {
        HeldIncomeProcessingInstruction result = new HeldIncomeProcessingInstruction();
        result.setProcessingInstruction(processingInstruction);
        result.setRefuseReason(refuseReason);
        result.setLimitsInfo(limitsInfo);
        return result;
    }

    /**
     * Used for a refusal with a reason but no limit figures; limitsInfo stays null.
     */
    public static HeldIncomeProcessingInstruction of(ProcessingInstruction processingInstruction, RefuseReason refuseReason) {
        return of(processingInstruction, refuseReason, null);
    }

    /**
     * Used for a plain instruction, for example ACCEPT, so that both the reason and the limits are
     * null.
     */
    public static HeldIncomeProcessingInstruction of(ProcessingInstruction processingInstruction) {
        return of(processingInstruction, null, null);
    }

    public ProcessingInstruction getProcessingInstruction() {
        return processingInstruction;
    }

    public void setProcessingInstruction(ProcessingInstruction processingInstruction) {
        this.processingInstruction = processingInstruction;
    }

    public RefuseReason getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(RefuseReason refuseReason) {
        this.refuseReason = refuseReason;
    }

    public LimitsInfo getLimitsInfo() {
        return limitsInfo;
    }

    public void setLimitsInfo(LimitsInfo limitsInfo) {
        this.limitsInfo = limitsInfo;
    }
}
