package com.bridalio.appinfrastructure.web.l10n.support;

/**
 * Literal text between the date fields of a pattern, copied as it is.
 */
public class Separator implements LexicalToken {

    private final String value;

    public Separator(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
