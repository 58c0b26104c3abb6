package com.bridalio.appinfrastructure.web.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Items checked in a listing, bound from the request parameter "items"; empty when none is checked.
 */
public class SelectedItemsCommand<T> {

	private List<T> items = new ArrayList<>();

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
