/*
 * Specializes SelectedItemsCommand for String items with a no-argument constructor.
 */
package com.bridalio.appinfrastructure.web.util;

public class SelectedStringsCommand extends SelectedItemsCommand<String> {
    public SelectedStringsCommand() {
        super();
    }
}
