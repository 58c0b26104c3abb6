/*
 * Wraps the list of cash items supported for recharging.
 */
package com.bridalio.spm.domain;

import java.util.List;

public class SpmRechargingConfiguration {

    /**
     * Stays null until it is set; the list is stored as given.
     */
    private List<CashDescriptor> supported;

    public List<CashDescriptor> getSupported() {
        return supported;
    }

    public void setSupported(List<CashDescriptor> supported) {
        this.supported = supported;
    }
}
