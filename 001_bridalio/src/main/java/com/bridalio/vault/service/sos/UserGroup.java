/*
 * Read-only pair of a numeric object identifier and a group name.
 */
package com.bridalio.vault.service.sos;

public class UserGroup {
    private long objectIdentifier;
    private String name;

    public long getObjectIdentifier() {
        return objectIdentifier;
    }

    public String getName() {
        return name;
    }
}
