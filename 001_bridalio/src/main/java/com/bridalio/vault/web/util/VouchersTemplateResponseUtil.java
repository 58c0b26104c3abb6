/*
 * Streams a voucher template, mail-merged with a list of vouchers, to an HTTP response as a file
 * download. convertTemplateAndSend sets the content type and attachment headers first.
 * fillTemplateByVouchers then loads the template as an Aspose Words document, runs a mail merge
 * over the inner data source and saves the result in the requested format straight to the response
 * stream. Any failure is rethrown as IllegalInputException with an error key.
 */
package com.bridalio.vault.web.util;

import com.aspose.words.Document;
import com.aspose.words.IMailMergeDataSource;
import com.aspose.words.SaveFormat;
import com.aspose.words.UnsupportedFileFormatException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.voucher.Voucher;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class VouchersTemplateResponseUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(CsvMessageConverter.class);
	public static final MediaType APPLICATION_DOCX = new MediaType("application", "vnd.openxmlformats-officedocument.wordprocessingml.document", Charset.forName("utf-8"));
	public static final MediaType APPLICATION_PDF = new MediaType("application", "pdf", Charset.forName("utf-8"));

	public void convertTemplateAndSend(VoucherTemplateResponse templateResponse, HttpServletResponse response)
			throws IOException, HttpMessageNotWritableException {
		// Headers are set before the body is written. A format other than DOCX or PDF gets the
		// wildcard media type, and a null format makes the String switch throw
		// NullPointerException.
		response.setContentType(getContentType(templateResponse.getExportFormat()).toString());
		response.setHeader("Content-Disposition", "attachment; filename=\"" + templateResponse.getFilename() + "\"");
		fillTemplateByVouchers(templateResponse, response.getOutputStream());
		LOGGER.debug("[{}] file [{}] was created.", templateResponse.getExportFormat(), templateResponse.getFilename());
	}

	private MediaType getContentType(String exportFormat) {
		switch (exportFormat) {
		case "DOCX":
			return APPLICATION_DOCX;
		case "PDF":
			return APPLICATION_PDF;
		default:
			return MediaType.ALL;
		}
	}

	private void fillTemplateByVouchers(VoucherTemplateResponse templateResponse, OutputStream outputStream) {
		try {
			Document doc = new Document(templateResponse.getTemplate());
			doc.getMailMerge().execute(new VoucherMailMergeDataSource(templateResponse.getVouchers()));
			// The same format string, for example "PDF", picks the Aspose save format.
			doc.save(outputStream, SaveFormat.fromName(templateResponse.getExportFormat()));
		} catch (UnsupportedFileFormatException e) {
			// An unreadable template gets its own message key. Every other failure, including save
			// errors, falls to the generic processing key.
			throw new IllegalInputException(e,
					"The uploaded voucher template file does not have the supported format.",
					ErrorMessageKey.VOUCHER_TEMPLATE_UNSUPPORTED_FILE);
		} catch (Exception e) {
			throw new IllegalInputException(e, "An error occurred while processing the voucher template.",
					ErrorMessageKey.VOUCHER_TEMPLATE_PROCESSING);
		}
	}

	class VoucherMailMergeDataSource implements IMailMergeDataSource {
		private List<Voucher> vouchers;
		private int recordIndex;

		public VoucherMailMergeDataSource(List<Voucher> vouchers) {
			this.vouchers = vouchers;
			// Starting at -1 makes the first moveNext land on record 0. getValue is only valid
			// after moveNext has returned true.
			this.recordIndex = -1;
		}

		@Override
		public String getTableName() {
			return "Vouchers";
		}

		@Override
		public boolean getValue(String fieldName, Object[] fieldValue) {
			// Field names match case-insensitively. Unknown fields return false, so the merge gets
			// no value for them.
			switch (fieldName.toLowerCase()) {
			case "code":
				fieldValue[0] = vouchers.get(recordIndex).getCode();
				return true;
			case "expiration_date":
				DateTime expirationDate = vouchers.get(recordIndex).getExpirationDate();
				fieldValue[0] = (expirationDate != null) ? expirationDate.toString("yyyy-MM-dd") : null;
				return true;
			default:
				return false;
			}
		}

		@Override
		public boolean moveNext() {
			// With two vouchers, successive calls move the index to 0, 1 and 2 and return true,
			// true and false. Later calls stay at 2 and keep returning false.
			if (!isEol()) {
				recordIndex++;
			}
			return !isEol();
		}

		@Override
		public IMailMergeDataSource getChildDataSource(String tableName) {
			return null;
		}

		private boolean isEol() {
			return recordIndex >= vouchers.size();
		}
	}
}
