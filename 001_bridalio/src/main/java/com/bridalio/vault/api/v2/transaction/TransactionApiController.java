/*
 * REST endpoint for merchants to read one concluded transaction, either a money transfer or a
 * settlement, as JSON. The merchant's numeric id from the principal restricts the lookup in
 * TransactionService. The event found is wrapped in TransactionResource, whose getters become the
 * JSON fields and which links to itself and to the customer.
 */
package com.bridalio.vault.api.v2.transaction;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.api.v2.customer.CustomerApiController;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.service.transaction.TransactionService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * A concluded transaction of the calling merchant: paid in one step or settled.
 */
@RestController
@RequestMapping(value = "/v2/transaction", produces = "application/json")
@Secured("ROLE_API_MERCHANT")
public class TransactionApiController {

    @Autowired
    private TransactionService transactionService;

    @RequestMapping(value = "/{transactionId}", method = RequestMethod.GET)
    public TransactionResource getTransaction(@PathVariable final String transactionId,
                                              @AuthenticationPrincipal final SimpleUserDetails merchant) {
        // Only the MONEY_TRANSFER and TRANSACTION_SETTLEMENT event types are requested, and the
        // result is cast to ConcludedTransaction, so the service must return that type for both;
        // the principal id must parse as a long.
        return new TransactionResource((ConcludedTransaction) transactionService.getTransactionEvent(transactionId,
                Long.valueOf(merchant.getId()), CustomerMoneyAccountEventType.MONEY_TRANSFER,
                CustomerMoneyAccountEventType.TRANSACTION_SETTLEMENT));
    }

    public static class TransactionResource extends ResourceSupport {

        private final ConcludedTransaction transaction;

        public TransactionResource(ConcludedTransaction transaction) {
            this.transaction = transaction;
            // Self link /v2/transaction/{id}; methodOn only records the call, so the null
            // principal is never used.
            add(linkTo(methodOn(TransactionApiController.class).getTransaction(transaction.getTransactionId(), null)).withSelfRel());
            // Following the customer link needs one of CustomerApiController's roles;
            // ROLE_API_MERCHANT is among them, so a merchant can follow it.
            add(linkTo(methodOn(CustomerApiController.class)
                    .getCustomer(transaction.getCustomer().getGuid(), Metadata.empty(), null))
                    .withRel("customer"));
        }

        public String getTransactionId() {
            return transaction.getTransactionId();
        }

        public DateTime getDate() {
            return transaction.getDate();
        }

        /**
         * Amount, personal and virtual parts, and tax are read from the event as they are, and
         * nothing is recomputed here.
         */
        public BigDecimal getAmount() {
            return transaction.getAmount();
        }

        public BigDecimal getPersonalAmount() {
            return transaction.getPersonalAmount();
        }

        public BigDecimal getVirtualAmount() {
            return transaction.getVirtualAmount();
        }

        public BigDecimal getTax() {
            return transaction.getTax();
        }

        public String getDescription() {
            return transaction.getDescription();
        }
    }
}
