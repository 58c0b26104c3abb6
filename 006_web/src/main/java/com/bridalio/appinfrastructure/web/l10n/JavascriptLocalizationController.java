/*
 * Serves one JavaScript file per locale, built by filling placeholders in a template that is read
 * once at startup. setUp must run before any request, because it reads the configured template
 * stream into jsTemplate. Each GET starts from that template and fills in the locale, a message
 * map built from gettext PO files, the picker formats, the decimal separator and the first day of
 * the week. It returns the result with a one-year cache header.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.google.common.base.Joiner;
import com.bridalio.gettext.PoFileCachedLoader;
import com.bridalio.gettext.parser.PoFile;
import com.bridalio.gettext.parser.PoFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JavascriptLocalizationController extends ResourceBundleMessageSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(JavascriptLocalizationController.class);
    private static final Joiner JOINER_ROWS = Joiner.on(",\n\t");
    private static final String PAYMENT_SYSTEM_JS_BUNDLE_NAME = "payment-system-js";
    /**
     * The bundle names this loader reports decide which PO files feed the message map.
     */
    private PoFileCachedLoader poFileLoader = new PoFileCachedLoader(PAYMENT_SYSTEM_JS_BUNDLE_NAME);
    private String jsTemplate;
    @Value("${internationalization.js.template-path}")
    private InputStream jsTemplateInputStream;
    @Value("${datetime.style}")
    private String dateTimeStyle;

    @PostConstruct
    public void setUp() throws IOException {
        jsTemplate = IOUtils.toString(jsTemplateInputStream);
    }

    @RequestMapping(value = "/localization/{locale}/messages", method = RequestMethod.GET,  produces = "application/javascript;charset=UTF-8")
    @ResponseBody
    public String getLocalizedJs(HttpServletResponse response, @PathVariable Locale locale) {
        LOGGER.debug("Request for generation of localized javascript for locale [{}]", locale);
        response.addHeader("Content-Type", "application/javascript");
        // 365 days is 31536000 seconds, so the header reads max-age=31536000, must-revalidate.
        response.addHeader("Cache-Control", String.format("max-age=%d, must-revalidate", TimeUnit.DAYS.toSeconds(365)));
        String localizedJs = generateLocalizedJs(locale);
        return localizedJs;
    }

    private String generateLocalizedJs(Locale locale) {
        // String.replace returns new strings, so the cached jsTemplate stays untouched for the
        // next request.
        String template = jsTemplate;
        JavascriptI18n javascriptI18n = new JavascriptI18n(dateTimeStyle, locale);
        // Each replace swaps every occurrence of its placeholder; a placeholder absent from the
        // template is simply left alone.
        template = template.replace("${CURRENT_LOCALE}", locale.toString());
        template = template.replace("${LOCALIZATIONS}", generateJsLocalizationsMap(locale));
        template = template.replace("${DATEPICKER_FORMAT}", javascriptI18n.getDatepickerPattern());
        template = template.replace("${DATETIMEPICKER_FORMAT}", javascriptI18n.getDatetimepickerPattern());
        template = template.replace("${DECIMAL_SEPARATOR}", javascriptI18n.getDecimalSeparator());
        template = template.replace("${FIRST_DAY_OF_WEEK}", javascriptI18n.firstDayOfWeek());
        LOGGER.debug("Localized javascript is: [{}]", template);
        return template;
    }

    private String generateJsLocalizationsMap(Locale locale) {
        List<String> properties = new ArrayList<>();
        for (String bundleName : poFileLoader.getBundleNames()) {
            PoFile poFile = poFileLoader.getPofile(bundleName, locale);
            // A locale with no PO file for a bundle contributes nothing rather than failing.
            if (poFile != null) {
                for (String msgId : poFile.getMessageIds()) {
                    String msgstr = poFile.get(msgId).msgStr;
                    // Blank translations are left out, so untranslated ids are absent from the
                    // map.
                    if (StringUtils.isNotBlank(msgstr))
                        properties.add(String.format("'%s':\"%s\"", PoFileUtils.escape(msgId), PoFileUtils.escape(msgstr)));
                }
            }
        }
        // Entries are joined with a comma, newline and tab, so two messages give {'a':"x",
        // followed by a newline and tab and then 'b':"y"}; with no entries the result is {}.
        return String.format("{%s}", JOINER_ROWS.join(properties));
    }
}
