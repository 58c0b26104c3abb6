/*
 * Validates a FreeMarker template string by parsing it and then rendering it against sample data,
 * with all output thrown away. Declared variables are bound to their message ids and object
 * variables are added to the same model. A custom exception handler records each unresolved
 * reference instead of stopping, so one pass gathers every unknown variable, while any other
 * template error is rethrown. checkTemplate turns parse errors and other failures into
 * TemplateCheckException, and only after processing finishes does it read the handler's list and
 * raise an unknown-variables error if the list is not empty.
 */
package com.bridalio.vault.util.template;

import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.TemplateCheckException;

import freemarker.core.Environment;
import freemarker.core.InvalidReferenceException;
import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.Version;

import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks, if template string contains existing variables and is processable by template engine.
 */
public class TemplateCheckUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCheckUtil.class);

    /**
     * Passed to the Configuration constructor as the incompatible-improvements level, so template
     * behaviour follows that FreeMarker version's rules.
     */
    private static final String FREEMARKER_VERSION = "2.3.22";

    public static void checkTemplate(TemplateValidationObject validationObject) {
        LOGGER.debug("Attempt to check {} template.", validationObject.getIdentifier());

        // A new handler is made for each check because it accumulates invalid references; the same
        // instance must reach both processing and checkInvalidVariables.
        TemplateExceptionHandler exceptionHandler = new TemplateExceptionHandler();

        try {
            processTemplate(validationObject.getIdentifier(), validationObject.getTemplate(), validationObject.getVariables(), validationObject.getObjectVariables(), exceptionHandler);
        } catch (ParseException e) {
            String message = String.format("Template [%s] has wrong structure. It didn't pass through parser.", validationObject.getIdentifier());
            // The parser's current token, wrapped in ellipses, is passed as the message argument
            // that locates the problem.
            throw new TemplateCheckException(e, message, ErrorMessageKey.TEMPLATE_PARSER_ERROR, "..." + e.currentToken + "...");
        } catch (Exception e) {
            // Also catches the TemplateException the handler rethrows for any error that is not an
            // invalid reference.
            throw new TemplateCheckException(e, "Template contains an error.", ErrorMessageKey.TEMPLATE_ERROR);
        }

        // Reached only when processing completed, meaning unresolved references were recorded
        // rather than aborting the run.
        checkInvalidVariables(validationObject.getIdentifier(), validationObject.getVariables(), exceptionHandler);

        LOGGER.debug("The {}'s template was successfully checked.", validationObject.getIdentifier());
    }

    private static void processTemplate(String templateName, String template, TemplateVariable[] variables, Map<String, Object> objectVariables, TemplateExceptionHandler exceptionHandler) throws Exception {
        // Parsing happens in the Template constructor, which is where ParseException is thrown.
        Template temp = new Template(templateName, new StringReader(template), getFreeMarkerConfiguration(exceptionHandler));
        temp.process(getMapKeyDescription(variables, objectVariables), new OutputStreamWriter(new NullOutputStream()));
    }

    private static Configuration getFreeMarkerConfiguration(TemplateExceptionHandler exceptionHandler) throws ClassNotFoundException {
        Configuration configuration = new Configuration(new Version(FREEMARKER_VERSION));
        configuration.setDefaultEncoding("UTF-8");
        configuration.setTemplateExceptionHandler(exceptionHandler);
        // This selection is static and affects FreeMarker logging for the whole process, not just
        // this configuration.
        freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
        return configuration;
    }

    private static Map<String, Object> getMapKeyDescription(TemplateVariable[] variables, Map<String, Object> objectVariables) {
        Map<String, Object> map = new HashMap<>();

        for (TemplateVariable key : variables) {
            map.put(key.getVariableName(), key.getMessageId());
        }

        // Object variables are added after the message ids, so on a key clash such as "name" in
        // both, the object value wins.
        map.putAll(objectVariables);

        return map;
    }

    private static void checkInvalidVariables(String templateName, TemplateVariable[] variables, TemplateExceptionHandler exceptionHandler) {
        List<String> invalidVariables = exceptionHandler.getInvalidElements();

        // The list keeps encounter order and may hold duplicates, for example [foo, foo] when
        // ${foo} appears twice.
        if (!invalidVariables.isEmpty()) {
            String message = String.format("Template [%s] Contains wrong variables [%s]. Possible variables are [%s],",
                    templateName, invalidVariables.toString(), Arrays.asList(variables));
            // The joined form, for example "foo, bar", is supplied as the message argument.
            throw new TemplateCheckException(message, ErrorMessageKey.TEMPLATE_UNKNOWN_VARIABLES, invalidVariables,
                    new Object[]{StringUtils.join(invalidVariables, ", ")});
        }
    }

    /**
     * Handler for FreeMarker's TemplateException.
     * Catches errors in variable structure(InvalidReferenceException) and collects all individual errors.
     */
    private static class TemplateExceptionHandler implements freemarker.template.TemplateExceptionHandler {

        private List<String> invalidElements = new ArrayList<>();

        @Override
        public void handleTemplateException(TemplateException te, Environment env, Writer out) throws TemplateException {
            if (te instanceof InvalidReferenceException) {
                // Returning without throwing lets FreeMarker continue rendering, so later bad
                // references are collected too.
                invalidElements.add(te.getBlamedExpressionString());
            } else {
                // Any other error is replaced by a generic TemplateException, which stops
                // processing.
                throw new TemplateException("Failed to print error message.", env);
            }
        }


        public List<String> getInvalidElements() {
            return invalidElements;
        }
    }

}
