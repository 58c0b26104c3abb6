/*
 * Tracks one activation's progress: its id, the PayExModel being filled in, the current page
 * (starting at ACTIVATION_EMAIL) and a finished flag. Page moves delegate to the links stored in
 * PayExFlowState, so the flow rules live in the enum and not here.
 */
package com.bridalio.vault.web.customer.payex.model;

import com.bridalio.vault.web.customer.payex.flow.PayExFlowState;

import java.io.Serializable;

/**
 * Model of payex flow for one activation
 */
public class PayExFlowModel implements Serializable {

    private long id;
    private PayExModel payex;
    private PayExFlowState state = PayExFlowState.ACTIVATION_EMAIL;
    private boolean finished;

    public PayExFlowModel(long id) {
        this.id = id;
        payex = new PayExModel();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PayExModel getPayex() {
        return payex;
    }

    public void setPayex(PayExModel payex) {
        this.payex = payex;
    }

    public PayExFlowState getState() {
        return state;
    }

    /**
     * From ACTIVATION_PASSWORD, which has no forward link, state becomes null.
     */
    public void setForwardState() {
        state = state.getForwardState();
    }

    public void setBackState() {
        state = state.getBackState();
    }

    /**
     * Rolls the state back by one step.
     */
    public void rollbackState() {
        // Performs the same assignment as setBackState. From ACTIVATION_EMAIL, which has no back
        // link, the result is null.
        state = state.getBackState();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
