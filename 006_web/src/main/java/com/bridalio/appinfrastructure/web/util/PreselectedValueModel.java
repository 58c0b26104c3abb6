package com.bridalio.appinfrastructure.web.util;

import com.bridalio.appinfrastructure.web.util.suggestion.SuggestionModel;

/**
 * Value shown as already chosen in a suggestion field, in the shape of a suggestion.
 */
public class PreselectedValueModel implements SuggestionModel {

	private final String id;
	private final String name;

	public PreselectedValueModel(Object id, String name) {
		this.id = String.valueOf(id);
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
