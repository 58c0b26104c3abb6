/*
 * Writes CSV rows, each a String array, from a list or an iterator, then closes.
 */
package com.bridalio.vault.web.util.csvresponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public interface ResponseWriter {
	void writeAll(List<String[]> lines);
	void writeAll(Iterator<String[]> lines);
	void close() throws  IOException;
}
