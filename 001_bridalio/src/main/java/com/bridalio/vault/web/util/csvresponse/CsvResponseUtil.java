/*
 * Prepares an HTTP response for a CSV download. It sets a UTF-8 text/csv content type and an
 * attachment filename header, then wraps the response stream in a UTF-8 OpenCSV writer behind
 * ResponseWriter. The caller must close that writer so buffered rows reach the client.
 */
package com.bridalio.vault.web.util.csvresponse;

import com.opencsv.CSVWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class CsvResponseUtil {
	public final static MediaType TEXT_CSV = new MediaType("text", "csv", StandardCharsets.UTF_8);

	public ResponseWriter prepareCsvWriterForResponse(String filename, HttpServletResponse response) throws IOException, HttpMessageNotWritableException {
		response.setContentType(TEXT_CSV.toString());
		response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		return new OpenCsvResponseWriter(new CSVWriter(new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8)));
	}

}
