/*
 * Base for name-keyed identifiers whose NAME column is mapped into each subclass's table; identity
 * depends on the name alone.
 */
package com.bridalio.quota.shared;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * A named identifier; quotas are selected by sets of identifiers.
 */
@MappedSuperclass
public class Identifier {

    @Column(name = "NAME")
    private String name;

    protected Identifier() {
    }

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass such as QuotaIdentifier equals
        // any Identifier with the same name, and two null names count as equal.
        if (!(o instanceof Identifier)) return false;
        return name != null ? name.equals(((Identifier) o).getName()) : ((Identifier) o).getName() == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
