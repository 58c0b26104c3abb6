/*
 * Specializes SelectedItemsCommand for Long items with a no-argument constructor.
 */
package com.bridalio.appinfrastructure.web.util;

public class SelectedLongsCommand extends SelectedItemsCommand<Long> {

	public SelectedLongsCommand() {
		super();
	}

}
