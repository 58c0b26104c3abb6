/*
 * Holds one template to check: an identifier, the template text, the variables it may use and an
 * optional map of object variables. The constructors set the fields once and the getters only read
 * them.
 */
package com.bridalio.vault.util.template;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class TemplateValidationObject {
    private String identifier;
    private String template;

    private TemplateVariable[] variables;
    /**
     * Defaults to the empty map from commons-collections, so the three-argument constructor leaves
     * a non-null map. The four-argument one overwrites it with whatever is passed, null included.
     */
    private Map<String, Object> objectVariables = MapUtils.EMPTY_MAP;

    public TemplateValidationObject(String identifier, String template, TemplateVariable[] variables) {
        this.identifier = identifier;
        this.template = template;
        this.variables = variables;
    }

    public TemplateValidationObject(String identifier, String template, TemplateVariable[] variables, Map<String, Object> objectVariables) {
        this(identifier, template, variables);
        this.objectVariables = objectVariables;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTemplate() {
        return template;
    }

    public TemplateVariable[] getVariables() {
        return variables;
    }

    public Map<String, Object> getObjectVariables() {
        return objectVariables;
    }
}
