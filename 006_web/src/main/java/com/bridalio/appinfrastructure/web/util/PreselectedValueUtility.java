/*
 * Serializes preselected-value models to JSON strings with the injected Jackson ObjectMapper,
 * either one model or a collection mapped element by element into a JSON array.
 */
package com.bridalio.appinfrastructure.web.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PreselectedValueUtility {

	private ObjectMapper objectMapper;

	public PreselectedValueUtility(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public String preselectedValueToJSON(PreselectedValueModel preselectedValue) {
		// A null model and any serialization failure both yield an empty string rather than "null"
		// or an exception.
		if (preselectedValue == null) {
			return "";
		}

		try {
			return objectMapper.writeValueAsString(preselectedValue);
		} catch (Exception e) {
			return "";
		}
	}

	public <T> String preselectedValuesToJSON(Collection<T> list, Function<? super T, ? extends PreselectedValueModel> mapper) {
		if (list == null || list.isEmpty()) {
			return "";
		}

		try {
			return objectMapper.writeValueAsString(list.stream().map(mapper).collect(Collectors.toList()));
		} catch (Exception e) {
			return "";
		}
	}
}
