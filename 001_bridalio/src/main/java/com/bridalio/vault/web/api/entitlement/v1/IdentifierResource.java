/*
 * Names one identifier of a quota; the empty constructor leaves the name null.
 */
package com.bridalio.vault.web.api.entitlement.v1;

public class IdentifierResource {

    private String name;

    public IdentifierResource() {
    }

    public IdentifierResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
