/*
 * Builds the Metadata argument for handler parameters whose type is exactly Metadata. It copies
 * every header whose name starts with the yps-metadata- prefix, compared in any case, into an
 * insertion-ordered map keyed by the lower-case rest of the name.
 */
package com.bridalio.vault.web.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Resolves the {@link Metadata} of an API request: each header {@code YPS-METADATA-<key>} gives the key (lower case)
 * and its value.
 */
public class MetadataResolver implements WebArgumentResolver {

    private static final String HEADER_PREFIX = "yps-metadata-";

    @Override
    public Object resolveArgument(MethodParameter methodParameter, NativeWebRequest webRequest) {
        // Any other parameter type gets UNRESOLVED, so the next argument resolver can try it.
        if (!Metadata.class.equals(methodParameter.getParameterType())) {
            return UNRESOLVED;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Iterator<String> names = webRequest.getHeaderNames(); names.hasNext(); ) {
            String name = names.next();
            String lowerCaseName = name.toLowerCase(Locale.ENGLISH);
            // The length check skips a header that is only the prefix, which would give an empty
            // key; YPS-Metadata-Source: gui becomes the entry source=gui.
            if (lowerCaseName.startsWith(HEADER_PREFIX) && lowerCaseName.length() > HEADER_PREFIX.length()) {
                // getHeader returns only the first value of a header that was sent several times.
                values.put(lowerCaseName.substring(HEADER_PREFIX.length()), webRequest.getHeader(name));
            }
        }
        return new Metadata(values);
    }
}
