/*
 * Writes a CsvResponse to a servlet response by wrapping the response for Spring and reusing one
 * converter instance. Passing null as the content type lets the converter fall back to its
 * default, the media type it registered.
 */
package com.bridalio.vault.web.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.server.ServletServerHttpResponse;

public class CsvResponseUtil {

	private final CsvMessageConverter converter = new CsvMessageConverter();

	public void convertCsvResponseAndSend(CsvResponse csvResponse, HttpServletResponse response) throws IOException {
		converter.write(csvResponse, null, new ServletServerHttpResponse(response));
	}
}
