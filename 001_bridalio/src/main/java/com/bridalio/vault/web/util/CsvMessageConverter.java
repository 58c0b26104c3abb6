/*
 * Spring message converter that works in one direction only for CsvResponse and its subclasses:
 * reading always throws, while writing adds an attachment header built from the file name and then
 * streams every row through an opencsv writer as UTF-8.
 */
package com.bridalio.vault.web.util;

import com.opencsv.CSVWriter;
import com.bridalio.vault.web.util.csvresponse.CsvResponseUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * Writes a {@link CsvResponse} as a CSV attachment.
 */
public class CsvMessageConverter extends AbstractHttpMessageConverter<CsvResponse> {

	public CsvMessageConverter() {
		super(CsvResponseUtil.TEXT_CSV);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		return CsvResponse.class.isAssignableFrom(clazz);
	}

	@Override
	protected CsvResponse readInternal(Class<? extends CsvResponse> clazz, HttpInputMessage inputMessage) {
		throw new HttpMessageNotReadableException("CSV responses cannot be read.");
	}

	@Override
	protected void writeInternal(CsvResponse csvResponse, HttpOutputMessage outputMessage) throws IOException {
		// The header is set before getBody is called, because headers have to be in place before
		// any body bytes go out.
		outputMessage.getHeaders().set("Content-Disposition", "attachment; filename=\"" + csvResponse.getFilename() + "\"");
		CSVWriter writer = new CSVWriter(new OutputStreamWriter(outputMessage.getBody(), StandardCharsets.UTF_8));
		for (Object[] row : csvResponse.getRows()) {
			// A null cell becomes an empty field and any other value goes through String.valueOf,
			// so the row {42, null, "x"} is written as the fields 42, empty and x.
			writer.writeNext(Arrays.stream(row).map(value -> value == null ? "" : String.valueOf(value)).toArray(String[]::new));
		}
		// OutputStreamWriter buffers characters, so without this flush the last rows might never
		// reach the response body.
		writer.flush();
	}
}
