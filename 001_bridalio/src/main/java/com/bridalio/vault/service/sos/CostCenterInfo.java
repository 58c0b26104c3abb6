/*
 * Read-only pair of a numeric cost center id and a name, without setters.
 */
package com.bridalio.vault.service.sos;

public class CostCenterInfo {
    private long costCenterId;
    private String name;

    public long getCostCenterId() {
        return costCenterId;
    }

    public String getName() {
        return name;
    }
}
