/*
 * An abstract user whose identity rests only on getId: equals and hashCode both use it, so users
 * of any subclasses with equal ids are equal, and a null id throws.
 */
package com.bridalio.vault.domain.usermanagement;

public abstract class User {
    public abstract String getId();

    public abstract String getLookupKey();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract String getCostCenterId();

    public abstract String getCostCenterName();

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof User)) {
            return false;
        }
        return getId().equals(((User) object).getId());
    }
}
