/*
 * Handles merchant micro-transactions over REST: creating a reservation, settling or cancelling a
 * transaction, and cancelling one reservation. Each endpoint takes the merchant account id from
 * the authenticated principal's id via Long.valueOf, so a non-numeric id throws
 * NumberFormatException. Each endpoint calls TransactionProcessingService and then passes its
 * TransactionInfo to the inherited checkTransactionStatus before building a response. Any
 * EntityNotFoundException thrown by these handlers is turned into a 404 or 400 by the local
 * exception handler.
 */
package com.bridalio.vault.api.v2.transaction;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v2/transaction/micro", produces = "application/json")
@Secured("ROLE_API_MERCHANT")
@ControllerDoc("micro-transactions")
public class MicroTransactionApiController extends AbstractTransactionApiController {
    @Autowired
    private TransactionProcessingService transactionProcessingService;

    @RequestMapping(method = RequestMethod.POST)
    public HttpEntity<?> createMicroTransaction(
            @Valid @RequestBody final CreateMicroTransactionRequest request,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant) {
        // Both ids are checked before the service call because they are later put into the
        // Location and Content-Location URIs as path segments.
        validPathSegment(request.getTransactionId());
        validPathSegmentReservation(request.getReservationId());
        final TransactionInfo transactionInfo = transactionProcessingService.microReserve(request.getCustomerGuid(), null,
                Long.valueOf(merchant.getId()), request.getTransactionId(), request.getReservationId(), request.getAmount(), request.getDescription(),
                metadata);
        checkTransactionStatus(transactionInfo);
        final HttpHeaders headers = new HttpHeaders();

        // For transaction "t1" and reservation "r7", Location becomes
        // /v2/transaction/micro/t1/reservation/r7 and Content-Location becomes
        // /v2/transaction/micro/t1, both resolved against the current request's base URI.
        ControllerLinkBuilder linkToTransaction = linkTo(MicroTransactionApiController.class).slash(request.getTransactionId());
        headers.setLocation(linkToTransaction.slash("reservation").slash(request.getReservationId()).toUri());
        headers.set(HttpHeaders.CONTENT_LOCATION, linkToTransaction.toUri().toString());

        // The status is 201 only when the service reports SUCCESS. Any other status that
        // checkTransactionStatus lets through returns 200 with the same headers.
        return new ResponseEntity(headers, transactionInfo.getStatus() == TransactionInfo.TransactionStatus.SUCCESS ? HttpStatus.CREATED : HttpStatus.OK);
    }

    @RequestMapping(value = "/{transactionId}", method = RequestMethod.PUT)
    public HttpEntity<?> changeTransactionState(
            @PathVariable final String transactionId,
            @Valid @RequestBody final ChangeTransactionStateRequest request,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant) {
        // A missing state is rejected with INVALID_VALUE before dispatch. SETTLED forwards the
        // amount, CANCELLED ignores it, and any other enum constant falls through to the "unknown
        // state" exception.
        Validate.isTrue(request.getState() != null, ErrorMessageKey.INVALID_VALUE, "state invalid [" + request.getState() + "]");
        if (request.getState() == TransactionState.SETTLED) {
            return settle(Long.valueOf(merchant.getId()), transactionId, request.getAmount(), request.getDescription(), metadata);
        } else if (request.getState() == TransactionState.CANCELLED) {
            return cancel(Long.valueOf(merchant.getId()), transactionId, request.getDescription(), metadata);
        } else {
            throw new IllegalInputException("unknown state", ErrorMessageKey.INVALID_VALUE);
        }
    }


    /**
     * A void return means a successful cancellation answers 200 with no body. The cancellation is
     * recorded with API_USER as the requester.
     */
    @RequestMapping(value = "/{transactionId}/reservation/{reservationId}", method = RequestMethod.DELETE)
    public void cancelReservation(
            @PathVariable final String transactionId,
            @PathVariable final String reservationId,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant) {
        final TransactionInfo transactionInfo = transactionProcessingService.cancelReservation(Long.valueOf(merchant.getId()), transactionId, reservationId, null, ReservationCancellationRequester.API_USER, metadata);
        checkTransactionStatus(transactionInfo);
    }

    /**
     * Only INVALID_TRANSACTION and INVALID_RESERVATION are treated as a missing resource and
     * answered with 404. Every other key is answered with 400. In both cases the exception message
     * is the plain-text body.
     */
    @ExceptionHandler(EntityNotFoundException.class)
    public HttpEntity<String> entityNotFoundExceptionHandler(EntityNotFoundException exception) {
        switch (exception.getKey()) {
            case INVALID_TRANSACTION:
            case INVALID_RESERVATION:
                return new ResponseEntity<String>(exception.getMessage(), HttpStatus.NOT_FOUND);
            default:
                return new ResponseEntity<String>(exception.getMessage(), HttpStatus.BAD_REQUEST);
        }
    }


    private HttpEntity<?> settle(final Long merchantAccountId, final String transactionId, final BigDecimal amount, final String description, final Metadata metadata) {
        final TransactionInfo transactionInfo = transactionProcessingService.settle(null, merchantAccountId, transactionId, amount, description, metadata);
        checkTransactionStatus(transactionInfo);
        final HttpHeaders headers = new HttpHeaders();
        // The link is built through a methodOn proxy of TransactionApiController.getTransaction,
        // using the transaction id returned by the service rather than the path value. The null
        // argument only completes the proxied call.
        headers.set(HttpHeaders.CONTENT_LOCATION,
                linkTo(methodOn(TransactionApiController.class).getTransaction(transactionInfo.getTransactionId(), null)).toUri().toString());
        return new ResponseEntity(
                headers,
                HttpStatus.OK);
    }

    private HttpEntity<?> cancel(final Long merchantAccountId, final String transactionId, final String description, final Metadata metadata) {
        final TransactionInfo transactionInfo = transactionProcessingService.cancelTransaction(null, merchantAccountId, transactionId, description, metadata);
        checkTransactionStatus(transactionInfo);
        // Unlike settle, a successful cancellation carries no Content-Location header.
        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * A null reservation id passes this check. A non-null id that does not fully match
     * VALID_URI_PATH_SEGMENT fails with INVALID_RESERVATION, so clients can tell it apart from a
     * bad transaction id.
     */
    private void validPathSegmentReservation(final String reservationId) {
        if (reservationId != null && !VALID_URI_PATH_SEGMENT.matcher(reservationId).matches()) {
            throw new IllegalInputException("Reservation ID syntax error", ErrorMessageKey.INVALID_RESERVATION);
        }
    }

    /**
     * Adds the client-chosen reservation id to the reservation fields of CreateReservationRequest.
     * Unknown JSON properties are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CreateMicroTransactionRequest extends CreateReservationRequest {
        private String reservationId;

        public String getReservationId() {
            return reservationId;
        }

        public void setReservationId(String reservationId) {
            this.reservationId = reservationId;
        }
    }
}
