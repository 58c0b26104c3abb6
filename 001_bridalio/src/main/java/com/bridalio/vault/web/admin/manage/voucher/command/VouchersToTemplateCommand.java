/*
 * Binds the admin form for rendering vouchers into an uploaded template: a start date, the
 * template file, the output format, a list of voucher ids and a choice between SELECTED and
 * FROM_DATE. Defaults give today's UTC date, DOCX and SELECTED, while items and template stay null
 * until bound.
 */
package com.bridalio.vault.web.admin.manage.voucher.command;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.multipart.MultipartFile;

public class VouchersToTemplateCommand {

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate exportFrom = LocalDate.now(ZoneOffset.UTC);

    private MultipartFile template;

    private ExportFormat exportFormat = ExportFormat.DOCX;

    private List<Long> items;

    private ExportType exportType = ExportType.SELECTED;

    public LocalDate getExportFrom() {
        return exportFrom;
    }

    public void setExportFrom(LocalDate exportFrom) {
        this.exportFrom = exportFrom;
    }

    public MultipartFile getTemplate() {
        return template;
    }

    public void setTemplate(MultipartFile template) {
        this.template = template;
    }

    /**
     * Returns the constant's name, such as "PDF", so callers outside this package get a plain
     * string while ExportFormat stays package-private.
     */
    public String getExportFormat() {
        return exportFormat.name();
    }

    public void setExportFormat(ExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    enum ExportFormat {
        DOCX, PDF
    }

    public enum ExportType {
        SELECTED, FROM_DATE
    }
}
