/*
 * Admin-only API for inspecting and cancelling open transactions and their reservations across
 * merchants, addressed by merchant id plus the transaction and reservation ids the merchant
 * provided. Lookups and searches go to TransactionService, and cancellations go to
 * TransactionProcessingService. Results are wrapped in nested HATEOAS resource classes whose
 * constructors attach links back to this controller's GET mappings. Because of this, the resource
 * types and the URI templates depend on each other.
 */
package com.bridalio.vault.api.v2.transaction;

import static com.bridalio.appinfrastructure.web.api.FoundResources.foundResources;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.appinfrastructure.web.api.FoundResources;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.transaction.TransactionService;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.mvc.ResourceAssemblerSupport;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v2/open-transaction", produces = "application/json")
@Secured("ROLE_API_ADMIN")
@ControllerDoc("open-transactions")
public class OpenTransactionAdministrationApiController extends AbstractTransactionApiController {
    @Autowired
    private TransactionProcessingService transactionProcessingService;
    @Autowired
    private TransactionService transactionService;

    /**
     * Built directly rather than injected, and reused for every search.
     */
    private OpenTransactionResourceAssembler openTransactionResourceAssembler = new OpenTransactionResourceAssembler();

    @RequestMapping(method = RequestMethod.GET)
    public FoundResources<OpenTransactionResource> findOpenTransactions(
            @RequestParam(required = false) final String customerGuid,
            @RequestParam(required = false) final Long merchantId,
            @RequestParam(required = false) final DateTime fromDate,
            @RequestParam(required = false) final DateTime toDate,
            @RequestParam(required = false, defaultValue = "1") final int page,
            @RequestParam(required = false, defaultValue = "10") final Integer pageSize,
            @AuthenticationPrincipal final SimpleUserDetails merchant) {
        // All filters are optional and pass through as null when absent; paging defaults to page 1
        // with 10 entries, always sorted ascending. The assembler lets foundResources turn each
        // OpenTransaction into an OpenTransactionResource.
        return foundResources(openTransactionResourceAssembler, transactionService.findOpenTransactions(customerGuid, merchantId,
                fromDate, toDate, BasicFilter.of(page, pageSize, SortOrder.ASC)));
    }

    @RequestMapping(value = "/merchant/{merchantId}/transaction/{transactionId}", method = RequestMethod.GET)
    public OpenTransactionResource getTransaction(
            @PathVariable final Long merchantId,
            @PathVariable final String transactionId,
            @AuthenticationPrincipal final SimpleUserDetails merchant
    ) {
        // Unlike the merchant endpoint, the merchant id here comes from the path, so an admin can
        // read any merchant's transaction.
        return new OpenTransactionResource(transactionService.getOpenTransaction(merchantId, transactionId));
    }

    @RequestMapping(value = "/merchant/{merchantId}/transaction/{transactionId}", method = RequestMethod.DELETE)
    public void deleteTransaction(
            @PathVariable final Long merchantId,
            @PathVariable final String transactionId,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant
    ) {
        // Cancels the whole open transaction for the merchant and id taken from the path; the
        // other two arguments are passed as null and the request metadata is forwarded.
        transactionProcessingService.cancelTransaction(null, merchantId, transactionId, null, metadata);
    }

    @RequestMapping(value = "/merchant/{merchantId}/transaction/{transactionId}/reservation/{reservationId}", method = RequestMethod.GET)
    public ExtendedReservationResource getReservation(
            final @PathVariable Long merchantId,
            final @PathVariable String transactionId,
            final @PathVariable String reservationId,
            @AuthenticationPrincipal final SimpleUserDetails merchant
    ) {
        // Returns the extended form, which carries a link to the parent transaction as well as its
        // own link.
        return new ExtendedReservationResource(transactionService.getReservation(merchantId, transactionId, reservationId));
    }

    @RequestMapping(value = "/merchant/{merchantId}/transaction/{transactionId}/reservation/{reservationId}", method = RequestMethod.DELETE)
    public void deleteReservation(
            final @PathVariable Long merchantId,
            final @PathVariable String transactionId,
            final @PathVariable String reservationId,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant
    ) {
        // Records API_USER as the cancellation requester; the argument before it is null.
        transactionProcessingService.cancelReservation(merchantId, transactionId, reservationId, null, ReservationCancellationRequester.API_USER, metadata);
    }


    /**
     * Adapter used by foundResources; toResource only delegates to the OpenTransactionResource
     * constructor, which adds the self link itself.
     */
    public static class OpenTransactionResourceAssembler extends ResourceAssemblerSupport<OpenTransaction, OpenTransactionResource> {

        public OpenTransactionResourceAssembler() {
            super(OpenTransaction.class, OpenTransactionResource.class);
        }

        @Override
        public OpenTransactionResource toResource(OpenTransaction entity) {
            return new OpenTransactionResource(entity);
        }

    }

    /**
     * Read-only JSON view over an OpenTransaction that exposes selected values through getters,
     * while the wrapped entity field has no getter of its own.
     */
    public static class OpenTransactionResource extends ResourceSupport {
        private final OpenTransaction openTransaction;

        public OpenTransactionResource(OpenTransaction openTransaction) {
            this.openTransaction = openTransaction;
            // The self link points at getTransaction using the owning merchant account id and the
            // provided id, for example /v2/open-transaction/merchant/7/transaction/abc for
            // merchant 7 and id abc.
            this.add(linkTo(methodOn(OpenTransactionAdministrationApiController.class).getTransaction(openTransaction.getMerchantAccount().getId(), openTransaction.getProvidedId(), null)).withSelfRel());
        }

        public String getTransactionId() {
            return openTransaction.getProvidedId();
        }

        public DateTime getDate() {
            return openTransaction.getCreatedDate();
        }

        public BigDecimal getAmount() {
            return openTransaction.getAmount();
        }

        /**
         * Exposed as virtualAmount although the entity value is the reserved virtual amount; the
         * personal amount below follows the same pattern.
         */
        public BigDecimal getVirtualAmount() {
            return openTransaction.getReservedVirtualAmount();
        }

        public BigDecimal getPersonalAmount() {
            return openTransaction.getReservedPersonalAmount();
        }

        public Long getMerchantId() {
            return openTransaction.getMerchantAccount().getId();
        }

        public List<ReservationResource> getReservations() {
            // Guava's transform returns a lazy view, so a new ReservationResource, with its link,
            // is built on each element access.
            return Lists.transform(openTransaction.getReservations(), new Function<Reservation, ReservationResource>() {

                @Override
                public ReservationResource apply(Reservation input) {
                    return new ReservationResource(input);
                }
            });
        }

    }

    /**
     * JSON view over one reservation; the field is its only state and is set once in the
     * constructor.
     */
    public static class ReservationResource extends ResourceSupport {
        private Reservation reservation;

        public ReservationResource(Reservation reservation) {
            this.reservation = reservation;
            // The self link targets getReservation and reaches the merchant and transaction ids
            // through the reservation's open transaction, so a reservation without one fails here
            // with a NullPointerException.
            add(linkTo(methodOn(OpenTransactionAdministrationApiController.class).getReservation(reservation.getOpenTransaction().getMerchantAccount().getId(),
                    reservation.getOpenTransaction().getProvidedId(), reservation.getProvidedId(), null)).withSelfRel());
        }

        public String getReservationId() {
            return reservation.getProvidedId();
        }

        public BigDecimal getAmount() {
            return reservation.getAmount();
        }

        public BigDecimal getVirtualAmount() {
            return reservation.getVirtualAmount();
        }

        public BigDecimal getPersonalAmount() {
            return reservation.getPersonalAmount();
        }

    }

    /**
     * Returned by the single-reservation endpoint; it adds a second link, built from the
     * getTransaction mapping, to the reservation's open transaction.
     */
    public static class ExtendedReservationResource extends ReservationResource {
        public ExtendedReservationResource(Reservation reservation) {
            super(reservation);
            // This runs after the superclass has added the reservation link, so both links are
            // present on the resource.
            add(linkTo(methodOn(OpenTransactionAdministrationApiController.class).getTransaction(reservation.getOpenTransaction().getMerchantAccount().getId(),
                    reservation.getOpenTransaction().getProvidedId(), null)).withSelfRel());
        }
    }
}
