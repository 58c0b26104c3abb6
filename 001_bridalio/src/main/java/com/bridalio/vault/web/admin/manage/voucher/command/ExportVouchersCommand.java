/*
 * Holds the admin form input for a voucher CSV export: the date to export from, whether to write a
 * header row, and whether new or changed vouchers are wanted. Defaults are set per instance, so an
 * unbound form starts at today's UTC date, no header and new vouchers. Both nested enums carry a
 * message id, so each constant can be shown as a localized label.
 */
package com.bridalio.vault.web.admin.manage.voucher.command;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.springframework.format.annotation.DateTimeFormat;

public class ExportVouchersCommand {

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate exportFrom = LocalDate.now(ZoneOffset.UTC);
    private IncludeHeader includeHeader = IncludeHeader.DO_NOT_INCLUDE;
    private ExportType exportType = ExportType.NEW_VOUCHERS;

    /**
     * Collapses the enum to a flag; a null includeHeader also yields false.
     */
    public boolean isIncludeHeader() {
        return includeHeader == IncludeHeader.INCLUDE;
    }

    public LocalDate getExportFrom() {
        return exportFrom;
    }

    public void setExportFrom(LocalDate exportFrom) {
        this.exportFrom = exportFrom;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public IncludeHeader getIncludeHeader() {
        return includeHeader;
    }

    public void setIncludeHeader(IncludeHeader includeHeader) {
        this.includeHeader = includeHeader;
    }

    public enum ExportType implements LocalizedResource {
        CHANGED_VOUCHERS(L10n.messageId("Changed vouchers")), NEW_VOUCHERS(L10n.messageId("New vouchers"));

        private final String messageId;

		ExportType(String messageId) {
            this.messageId = messageId;
        }

        @Override
        public String getMessageId() {
            return messageId;
        }
    }

    enum IncludeHeader implements LocalizedResource {
        INCLUDE(L10n.messageId("Include")), DO_NOT_INCLUDE(L10n.messageId("Do not include"));

        private final String messageId;

		IncludeHeader(String messageId) {
			this.messageId = messageId;
		}

        @Override
        public String getMessageId() {
            return messageId;
        }
    }
}
