/*
 * Rebuilds the current request URL with some query parameters replaced.
 */
package com.bridalio.appinfrastructure.web.util;

import java.util.List;
import java.util.Map;

import org.springframework.util.MultiValueMap;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class UriUtils {

	private UriUtils() {
	}

	public static String currentUrlWithQueryParams(MultiValueMap<String, String> overrideParams) {
		UriComponentsBuilder uriComponentsBuilder = ServletUriComponentsBuilder.fromCurrentRequest();
		for (Map.Entry<String, List<String>> param : overrideParams.entrySet()) {
			List<String> values = param.getValue();
			// replaceQueryParam drops every existing value of the key first; with ?page=2&sort=a
			// and override page=[5] the result is ?page=5&sort=a, and an empty value list removes
			// the key.
			uriComponentsBuilder = uriComponentsBuilder.replaceQueryParam(param.getKey(), values.toArray(new Object[values.size()]));
		}
		return uriComponentsBuilder.build().toString();
	}

}
