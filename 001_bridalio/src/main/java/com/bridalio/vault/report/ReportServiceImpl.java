/*
 * Implements the report service on top of ReportDao. Paging calls pass straight through to the
 * DAO. Exports write a header row, then stream events from a DAO scroll, turn each into a row with
 * TransactionHistoryExportUtil and hand the rows to the ResponseWriter. Class-level @Transactional
 * puts every public method in a transaction, so the scroll is read while that transaction is still
 * open.
 */
package com.bridalio.vault.report;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.PartialCustomerMoneyAccountEvent;
import com.bridalio.vault.util.PartialCustomerMoneyEventDescriber;
import com.bridalio.vault.web.util.csvresponse.ResponseWriter;

import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.StreamSupport;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class ReportServiceImpl implements ReportService {

    private ReportDao reportDao;
    private ConversionService conversionService;
    private PartialCustomerMoneyEventDescriber moneyEventDescriber;

    @Autowired
    ReportServiceImpl(ReportDao reportDao, ConversionService conversionService, ConfigurationService configuration) {
        this.reportDao = reportDao;
        this.conversionService = conversionService;
        // The describer is built here from the injected services rather than injected itself, and
        // every export run by this instance shares it.
        this.moneyEventDescriber = new PartialCustomerMoneyEventDescriber(conversionService, configuration);
    }

    @Override
    public FilterResult<CustomerMoneyAccountEvent> filterTransactionHistory(Long customerId,
                                                                            Long merchantId,
                                                                            DateTime from,
                                                                            DateTime to,
                                                                            List<CustomerMoneyAccountEventType> operationTypes,
                                                                            BaseFilter filter) {
        return reportDao.filterTransactionHistory(customerId, merchantId, from, to, operationTypes, filter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResponseWriter writeTransactionsToResponse(ResponseWriter writer, Long customerId, Long merchantId, DateTime from, DateTime to,
                                                      List<CustomerMoneyAccountEventType> operationTypes) {
        // A new export helper is created for each call from the two shared services.
        TransactionHistoryExportUtil export = new TransactionHistoryExportUtil(conversionService, moneyEventDescriber);
        // The header is wrapped as a one-row list so it goes through writeAll like the data rows,
        // and writing it before any event makes it the first line.
        writer.writeAll(Lists.newArrayList(new String[][]{export.getHeader()}));
        writeAllTransactionsToWriter(writer, customerId, merchantId, from, to, operationTypes, export);

        return writer;
    }

    private void writeAllTransactionsToWriter(ResponseWriter writer,
                                              Long customerId, Long merchantId, DateTime from, DateTime to,
                                              List<CustomerMoneyAccountEventType> operationTypes,
                                              TransactionHistoryExportUtil export) {
        // Scroll is used as an Iterator; spliteratorUnknownSize wraps it in a sequential ordered
        // stream, so rows keep the DAO's order and each event is mapped only when the writer pulls
        // the next element, rather than all events being collected into a list first.
        Scroll<PartialCustomerMoneyAccountEvent> scroll = reportDao.partialMoneyAccountEvents(customerId, merchantId, from, to, operationTypes);
        writer.writeAll(
                StreamSupport.stream(Spliterators.spliteratorUnknownSize(scroll, Spliterator.ORDERED), false)
                        .map(export::transformTransactions)
                        .map(export.CONVERT_CSV_ROWS)
                        .iterator());
    }

}
