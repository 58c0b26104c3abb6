/*
 * Adjusts Spring's FreeMarker setup for receipt templates. Localized lookup is turned off, and a
 * custom handler writes errors into the output instead of letting them abort rendering. For an
 * undefined variable the handler prints the failing template element, which it reads through
 * reflection. For any other error it prints a translated generic message.
 */
package com.bridalio.vault.web.cashdesk.util;

import com.bridalio.gettext.L10n;

import freemarker.core.Environment;
import freemarker.core.InvalidReferenceException;
import freemarker.core.TemplateElement;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;

public class FreeMarkerConfigurer extends org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer {

    @Override
    protected void postProcessConfiguration(Configuration config) {
        // With localized lookup off, names such as "template:depositReceipt" reach the template
        // loader unchanged, without locale suffixes added.
        config.setLocalizedLookup(false);

        config.setTemplateExceptionHandler(new ReceiptTemplateExceptionHandler());
    }

    private class ReceiptTemplateExceptionHandler implements TemplateExceptionHandler {

        @Override
        public void handleTemplateException(TemplateException te, Environment env, Writer out)
                throws TemplateException {
            // Nothing is rethrown here, so rendering continues after the error text is written in
            // place of the failing expression.
            try {
                if (te instanceof InvalidReferenceException) {
                    // For a missing variable, the receipt shows the text of the innermost element
                    // being processed, so the broken reference is visible in the output.
                    out.write(getInvalidVariableByReflection(env));
                } else {
                    out.write(L10n.tr("Template contains an error"));
                }
            } catch (IOException e) {
                // Only a failure to write the message itself stops rendering.
                throw new TemplateException("Failed to print error message. Cause: " + e, env);
            }
        }

        // Reads the innermost element from the environment's private element stack.
        private String getInvalidVariableByReflection(Environment env) {
            // Any failure, such as a missing field or an empty stack, falls back to the same
            // generic translated message used above.
            try {
                Field elementStackField = env.getClass().getDeclaredField("elementStack");
                elementStackField.setAccessible(true);
                @SuppressWarnings("unchecked")
                List<TemplateElement> elementStack = (List<TemplateElement>) elementStackField.get(env);
                // The last list entry is taken as the innermost element.
                return elementStack.get(elementStack.size() - 1).toString();
            } catch (Exception e) {
                return L10n.tr("Template contains an error");
            }
        }
    }
}
