/*
 * A template placeholder: its name, plus a message ID from LocalizedResource.
 */
package com.bridalio.vault.util.template;

import com.bridalio.gettext.LocalizedResource;

public interface TemplateVariable extends LocalizedResource {

    String getVariableName();
}
