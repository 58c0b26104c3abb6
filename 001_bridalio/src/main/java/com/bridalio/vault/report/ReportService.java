/*
 * Contract for reading a customer's money account event history, either as a filtered page or
 * written out as export rows through a ResponseWriter.
 */
package com.bridalio.vault.report;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.web.util.csvresponse.ResponseWriter;

import java.util.List;

import org.joda.time.DateTime;

public interface ReportService {

    /**
     * Returns one page of events for the given customer, merchant, time span and operation types.
     */
    FilterResult<CustomerMoneyAccountEvent> filterTransactionHistory(Long customerId, Long merchantId, DateTime from, DateTime to, List<CustomerMoneyAccountEventType> operationTypes, BaseFilter filter);
    /**
     * Writes every matching event to the writer and returns the writer.
     */
    ResponseWriter writeTransactionsToResponse(ResponseWriter responseWriter, Long customerId, Long merchantId, DateTime from, DateTime to, List<CustomerMoneyAccountEventType> operationTypes);
}
