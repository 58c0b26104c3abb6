/*
 * Describes a two-page activation flow as an enum whose constants are linked to their forward and
 * back neighbours, so callers move between pages by asking the current constant for its neighbour.
 * Links that are never set stay null.
 */
package com.bridalio.vault.web.customer.payex.flow;

/**
 * State of payex flow - current page, and also its forward and backward state
 */
public enum PayExFlowState {
    ACTIVATION_EMAIL,
    ACTIVATION_PASSWORD;

    static {
        ACTIVATION_EMAIL.setForwardState(ACTIVATION_PASSWORD);
        ACTIVATION_PASSWORD.setBackState(ACTIVATION_EMAIL);
        ACTIVATION_PASSWORD.setFinalState(true);
    }

    private boolean finalState;
    private PayExFlowState forwardState;
    private PayExFlowState backState;

    public boolean isFinalState() {
        return finalState;
    }

    private void setFinalState(boolean finalState) {
        this.finalState = finalState;
    }

    public PayExFlowState getForwardState() {
        return forwardState;
    }

    public PayExFlowState getBackState() {
        return backState;
    }

    private PayExFlowState setForwardState(PayExFlowState forwardState) {
        this.forwardState = forwardState;
        return this;
    }

    private PayExFlowState setBackState(PayExFlowState backState) {
        this.backState = backState;
        return this;
    }
}
