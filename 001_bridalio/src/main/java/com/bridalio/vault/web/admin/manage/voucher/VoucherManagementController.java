/*
 * Serves the admin voucher pages under /manage: a filtered list, generating, importing, removing,
 * CSV export of new or changed vouchers, and filling an uploaded template with vouchers. Every
 * POST handler ends in a servletRelative redirect and reports its outcome through reportSuccess or
 * reportWarn, except the successful template POST. The template download takes two requests. The
 * POST builds the response and stores it as a flash attribute, then redirects to the GET, which
 * reads it from the model and streams it, so the GET only has data right after that POST. Form
 * dates are converted to UTC through DateUtil before they reach the service.
 */
package com.bridalio.vault.web.admin.manage.voucher;

import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportSuccess;
import static com.bridalio.appinfrastructure.web.util.ControllerUtilities.reportWarn;
import static com.bridalio.gettext.L10n.messageId;
import static com.bridalio.vault.web.admin.manage.voucher.command.ExportVouchersCommand.ExportType.CHANGED_VOUCHERS;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.web.jade.support.PaginationSupport;
import com.bridalio.appinfrastructure.web.spring.postredirectget.Posted;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.appinfrastructure.web.util.SelectedLongsCommand;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.voucher.VoucherAdministrationService;
import com.bridalio.vault.web.admin.manage.voucher.command.ExportVouchersCommand;
import com.bridalio.vault.web.admin.manage.voucher.command.GenerateVouchersCommand;
import com.bridalio.vault.web.admin.manage.voucher.command.VouchersToTemplateCommand;
import com.bridalio.vault.web.admin.manage.voucher.command.VouchersToTemplateCommand.ExportType;
import com.bridalio.vault.web.admin.manage.voucher.filter.VoucherFilterModel;
import com.bridalio.vault.web.admin.manage.voucher.model.ChangedVouchersExportModel;
import com.bridalio.vault.web.admin.manage.voucher.model.NewVoucherExportModel;
import com.bridalio.vault.web.admin.manage.voucher.model.VoucherModel;
import com.bridalio.vault.web.util.CsvResponse;
import com.bridalio.vault.web.util.CsvResponseUtil;
import com.bridalio.vault.web.util.VoucherTemplateResponse;
import com.bridalio.vault.web.util.VouchersTemplateResponseUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/manage")
public class VoucherManagementController {
    @Autowired
    private VoucherAdministrationService voucherService;
    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private VouchersTemplateResponseUtil vouchersTemplateResponseUtil;

    @Autowired
    private CsvResponseUtil csvResponseUtil;

    @RequestMapping(value = "/vouchers", method = RequestMethod.GET)
    public String viewVouchers(@Posted GenerateVouchersCommand generateVouchersCommand,
                               @Posted ExportVouchersCommand exportVouchersCommand,
                               @Posted VouchersToTemplateCommand vouchersToTemplateCommand,
                               VoucherFilterModel filter,
                               Model model) {

        // The lower date bound goes through toUtc and the upper through toUtcPlusOneDay, so the
        // two ends of the range are converted differently. The filter itself is passed as the last
        // argument, and the returned FilterResult feeds both the voucher list and
        // PaginationSupport.
        FilterResult<Voucher> result = voucherService.filterVouchers(filter.getCode(), filter.getAmount(),
                filter.getOperator(), filter.getState(), DateUtil.toUtc(filter.getFrom()),
                DateUtil.toUtcPlusOneDay(filter.getTo()), filter);

        model.addAttribute("vouchers", ControllerUtilities.mapToModel(result.getResults(), VoucherModel::new));

        // The import page below reads the same configuration property for its own view.
        model.addAttribute("voucherCodeLength", configuration.getProperty(ConfigurationProperties.VOUCHER_CODE_LENGTH));
        model.addAttribute("generateVouchersCommand", generateVouchersCommand);
        model.addAttribute("exportVouchersCommand", exportVouchersCommand);
        model.addAttribute("vouchersToTemplateCommand", vouchersToTemplateCommand);
        model.addAttribute("pagination", new PaginationSupport(result));
        model.addAttribute("filter", filter);

        return "manage/voucher/list";
    }

    @RequestMapping(value = "/vouchers/import", method = RequestMethod.GET)
    public String importVouchers(Model model) {
        model.addAttribute("voucherCodeLength", configuration.getProperty(ConfigurationProperties.VOUCHER_CODE_LENGTH));
        return "manage/voucher/import";
    }

    @RequestMapping(value = "/vouchers/generate", method = RequestMethod.GET)
    public String generateVouchers() {
        return "manage/voucher/generate";
    }

    @RequestMapping(value = "/vouchers/export", method = RequestMethod.GET)
    public String exportVouchers(Model model) {
        model.addAttribute("exportVouchersCommand", new ExportVouchersCommand());
        return "manage/voucher/export";
    }

    /**
     * Any export type other than CHANGED_VOUCHERS, including none, takes the new-vouchers branch.
     * Both branches name the file voucher_report_ followed by a yyyyMMddHHmm UTC timestamp and a
     * .csv extension, and both honour the include-header flag.
     */
    @RequestMapping(value = "/vouchers/export-vouchers", method = RequestMethod.GET, produces = "text/csv")
    public void generateVouchersToExport(ExportVouchersCommand command, HttpServletResponse response) throws IOException {
        CsvResponse csvResponse;
        if (command.getExportType() == CHANGED_VOUCHERS) {
            csvResponse = new ChangedVouchersExportModel(getCsvExportFilename("voucher_report"), 
            		voucherService.findVouchersUpdatedSince(DateUtil.toUtc(command.getExportFrom())), command.isIncludeHeader());
        } else {
            csvResponse = new NewVoucherExportModel(getCsvExportFilename("voucher_report"), 
            		voucherService.findNewVouchersSince(DateUtil.toUtc(command.getExportFrom())), command.isIncludeHeader());
        }
        csvResponseUtil.convertCsvResponseAndSend(csvResponse, response);
    }

    @RequestMapping(value = "/vouchers/vouchers-to-template-body", method = RequestMethod.GET)
    public String vouchersToTemplateBody(Model modelMap) {
        modelMap.addAttribute("vouchersToTemplateCommand", new VouchersToTemplateCommand());
        return "manage/voucher/vouchers-to-template";
    }

    /**
     * Expects the flash attribute "response" left by the POST below. When reached without it, the
     * cast yields null and that null is handed to convertTemplateAndSend.
     */
    @RequestMapping(value = "/vouchers/vouchers-to-template", method = RequestMethod.GET)
    public void vouchersToTemplate(Model modelMap, HttpServletResponse response) throws IOException {
        vouchersTemplateResponseUtil.convertTemplateAndSend((VoucherTemplateResponse) modelMap.asMap().get("response"), response);
    }

    @RequestMapping(value = "/vouchers/vouchers-to-template", method = RequestMethod.POST)
    public String vouchersToTemplate(VouchersToTemplateCommand command, RedirectAttributes attributes) throws IOException {
        // Only a SELECTED export with a null item list is refused. A FROM_DATE export goes ahead
        // even with no items, and an empty but non-null list also passes.
        if (isPossibleToUseVoucherTemplate(command)) {
            attributes.addFlashAttribute("response", getVoucherTemplateResponse(command));
            return "servletRelative:/manage/vouchers/vouchers-to-template";
        }
        reportWarn(messageId("Select at least one voucher to perform this operation."));
        return "servletRelative:/manage/vouchers";
    }

    @RequestMapping(value = "/vouchers/generate", method = RequestMethod.POST)
    public String generateVouchers(@Valid GenerateVouchersCommand command) {
        voucherService.generateVouchers(command.getAmount(), command.getCount(), command.getExpirationDate());
        // The message shows the requested count from the command, not a figure returned by the
        // service.
        reportSuccess(messageId("{0} vouchers have been generated."), command.getCount());
        return "servletRelative:/manage/vouchers";
    }

    @RequestMapping(value = "/vouchers/import", method = RequestMethod.POST)
    public String importVouchers(@RequestParam MultipartFile importFile) throws IOException {
        // An empty upload only triggers a warning and never reaches the service. Otherwise the
        // success message shows the count the service returns.
        if (!importFile.isEmpty()) {
            int importedVoucherCount = voucherService.importVouchers(importFile.getInputStream());
            reportSuccess(messageId("{0} vouchers have been imported."), importedVoucherCount);
        } else {
            reportWarn(messageId("No file selected."));
        }
        return "servletRelative:/manage/vouchers";
    }

    /**
     * Mapped only for POSTs that carry newState=REMOVED. An empty selection skips both the service
     * call and the message, but still redirects to page 1.
     */
    @RequestMapping(value = "/vouchers", method = RequestMethod.POST , params = "newState=REMOVED")
    public String removeVouchers(SelectedLongsCommand selectedVouchers) {
        if (!selectedVouchers.getItems().isEmpty()) {
            voucherService.removeVouchers(selectedVouchers.getItems());
            reportSuccess(messageId("Vouchers have been removed."));
        }
        return "servletRelative:/manage/vouchers?page=1";
    }

    private String getCsvExportFilename(String filenamePrefix) {
        return getFilenameWithTimestamp(filenamePrefix, "csv");
    }

    private String getFilenameWithTimestamp(String filenamePrefix, String extension) {
        // Lowercases only the extension, so an export format of PDF yields vouchers_ plus the
        // timestamp plus .pdf.
        return String.format("%s_%s.%s",filenamePrefix, getCurrentTimestamp(), extension.toLowerCase());
    }

    private String getCurrentTimestamp() {
        return DateUtil.nowUtc().toString("yyyyMMddHHmm");
    }

    private VoucherTemplateResponse getVoucherTemplateResponse(VouchersToTemplateCommand command) throws IOException {
        // The boolean tells the service whether the export is by date. The from date, the selected
        // ids and the template are passed whatever the type. The template's stream is opened again
        // below for the response itself.
        List<Voucher> vouchers = voucherService.getVouchersToTemplate(ExportType.FROM_DATE == command.getExportType(),
                DateUtil.toUtc(command.getExportFrom()), command.getItems(), command.getTemplate());
        String exportFormat = command.getExportFormat();
        return new VoucherTemplateResponse(getFilenameWithTimestamp("vouchers", exportFormat),
                command.getTemplate().getInputStream(), vouchers, exportFormat);
    }

    private boolean isPossibleToUseVoucherTemplate(VouchersToTemplateCommand command) {
        return !(command.getItems() == null && ExportType.SELECTED == command.getExportType());
    }
}
