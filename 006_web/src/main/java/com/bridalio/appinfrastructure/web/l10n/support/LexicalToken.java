/*
 * Exposes a single string value for a token type.
 */
package com.bridalio.appinfrastructure.web.l10n.support;

public interface LexicalToken {

    String getValue();

}
