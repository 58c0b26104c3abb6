/*
 * REST endpoints through which a merchant creates, increments, settles or cancels and reads
 * reservations against a user's entitlement. Each handler passes the request fields, the caller's
 * merchant id and the request metadata to EntitlementEngineService. The handlers that change state
 * then hand the engine's OperationResult to answer(), which picks the HTTP status and body. A
 * request with no quotas is treated as a payment reservation, and one with quotas as a quota
 * reservation.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.quota.api.OperationRequest;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.engine.entitlement.EntitlementEngineService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Reservations of a subject's entitlement (payment or quota) for a transaction of the calling merchant.
 */
@RestController
@RequestMapping(value = "/v1/reservation", produces = "application/json")
@Secured({ "ROLE_API_MERCHANT" })
public class ReservationApiController {

    // Every operation is delegated to this engine service; the controller keeps no state of its
    // own.
    @Autowired
    private EntitlementEngineService entitlementEngineService;

    // The transaction id comes from the request body, and success returns 201. A DUPLICATE result
    // returns 200 instead, so a retried create can be told apart from the first one.
    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<?> createReservation(@RequestBody ReservationRequest request, Metadata metadata,
            @AuthenticationPrincipal SimpleUserDetails merchant) {
        OperationResult result = entitlementEngineService.createReservation(request.getUserId(), request.getCostCenterId(),
                request.getTransactionId(), request.getReservationId(), request.getAmount(), request.getQuotas(),
                request.getDescription(), Long.valueOf(merchant.getId()), metadata);
        // reservation(...) is evaluated as an argument, so the response resource is built even
        // when the engine reports a failure.
        return answer(result, HttpStatus.CREATED, reservation(request, request.getTransactionId()));
    }

    // Takes the transaction id from the path, so any transactionId in the body is ignored here.
    // The body's reservationId and amount describe the increment.
    @RequestMapping(value = "/{transactionId}", method = RequestMethod.POST)
    public ResponseEntity<?> incrementReservation(@PathVariable String transactionId, @RequestBody ReservationRequest request,
            Metadata metadata, @AuthenticationPrincipal SimpleUserDetails merchant) {
        OperationResult result = entitlementEngineService.incrementReservation(request.getUserId(), request.getCostCenterId(),
                transactionId, request.getReservationId(), request.getAmount(), request.getQuotas(), request.getDescription(),
                Long.valueOf(merchant.getId()), metadata);
        return answer(result, HttpStatus.OK, reservation(request, transactionId));
    }

    @RequestMapping(value = "/{transactionId}", method = RequestMethod.PUT)
    public ResponseEntity<?> changeReservationState(@PathVariable String transactionId, @RequestBody ReservationRequest request,
            Metadata metadata, @AuthenticationPrincipal SimpleUserDetails merchant) {
        // Checked before the engine is called. A missing state gets a plain-text 400 and the
        // engine is never reached. The body's reservationId is not passed on by this endpoint.
        if (request.getState() == null) {
            return new ResponseEntity<>("state missing", HttpStatus.BAD_REQUEST);
        }
        OperationResult result = entitlementEngineService.changeReservationState(request.getUserId(), request.getCostCenterId(),
                transactionId, request.getState(), request.getAmount(), request.getQuotas(), request.getDescription(),
                Long.valueOf(merchant.getId()), metadata);
        return answer(result, HttpStatus.OK, reservation(request, transactionId));
    }

    // Unlike the other endpoints, this does not go through answer(). It returns whatever
    // getReservationAmount gives back with 200, and costCenterId may be omitted.
    @RequestMapping(value = "/{transactionId}", method = RequestMethod.GET)
    public ResponseEntity<?> getReservation(@PathVariable String transactionId, @RequestParam String userId,
            @RequestParam(required = false) String costCenterId, Metadata metadata, @AuthenticationPrincipal SimpleUserDetails merchant) {
        return new ResponseEntity<>(entitlementEngineService.getReservationAmount(transactionId, userId, costCenterId,
                Long.valueOf(merchant.getId()), metadata), HttpStatus.OK);
    }

    // Identifies the reservation entirely by path and query values, with no request body. Success
    // answers 200 with no body.
    @RequestMapping(value = "/{transactionId}/reservation/{reservationId}", method = RequestMethod.DELETE)
    public ResponseEntity<?> cancelReservation(@PathVariable String transactionId, @PathVariable String reservationId,
            @RequestParam String userId, @RequestParam(required = false) String costCenterId, Metadata metadata,
            @AuthenticationPrincipal SimpleUserDetails merchant) {
        OperationResult result = entitlementEngineService.cancelReservation(userId, costCenterId, transactionId, reservationId,
                Long.valueOf(merchant.getId()), metadata);
        return answer(result, HttpStatus.OK, null);
    }

    // Maps the engine outcome to the response. OK uses the caller's success status. DUPLICATE is
    // still 200 with the resource. UNLIMITED_ENTITLEMENT is 404 with no body. WRONG_INPUT is 400
    // with the error message. Any other status becomes 409 with the error message.
    private ResponseEntity<?> answer(OperationResult result, HttpStatus okStatus, ReservationResource reservation) {
        switch (result.getStatus()) {
        case OK:
            return new ResponseEntity<>(reservation, okStatus);
        case DUPLICATE:
            return new ResponseEntity<>(reservation, HttpStatus.OK);
        // A 404 here means there was nothing limited to reserve against, not that the transaction
        // is unknown.
        case UNLIMITED_ENTITLEMENT:
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        case WRONG_INPUT:
            return new ResponseEntity<>(result.getErrorMessage(), HttpStatus.BAD_REQUEST);
        default:
            return new ResponseEntity<>(result.getErrorMessage(), HttpStatus.CONFLICT);
        }
    }

    // Echoes the request back as a resource. For example, an empty quotas set with amount 10.00
    // yields a PaymentReservationResource carrying that amount.
    private ReservationResource reservation(ReservationRequest request, String transactionId) {
        if (request.getQuotas().isEmpty()) {
            return new PaymentReservationResource(request.getUserId(), transactionId, request.getAmount());
        }
        // Each quota becomes a QuotaObjectResource that holds its selector entries wrapped as
        // IdentifierResource, plus its value; the request amount is not included in this case. The
        // list order follows the HashSet's iteration order, not the order in the request.
        return new QuotaReservationResource(request.getUserId(), transactionId, request.getQuotas().stream()
                .map(quota -> new QuotaObjectResource(quota.getSelector().stream().map(IdentifierResource::new).collect(Collectors.toList()),
                        quota.getValue()))
                .collect(Collectors.toList()));
    }

    // The target states accepted by the PUT endpoint; GET and DELETE do not use them.
    public enum ReservationState {
        SETTLED,
        CANCELLED
    }

    // Shared body for the POST and PUT calls. Unknown JSON fields are ignored rather than failing
    // deserialization.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReservationRequest {
        private String userId;
        private String costCenterId;
        private String transactionId;
        private String reservationId;
        private BigDecimal amount;
        /**
         * Defaults to an empty set, so a body without quotas is handled as a payment reservation.
         * Entries that are equal under OperationRequest's equals collapse into one.
         */
        private Set<OperationRequest> quotas = new HashSet<>();
        private String description;
        /**
         * Read only by changeReservationState; the POST handlers ignore it.
         */
        private ReservationState state;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCostCenterId() {
            return costCenterId;
        }

        public void setCostCenterId(String costCenterId) {
            this.costCenterId = costCenterId;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getReservationId() {
            return reservationId;
        }

        public void setReservationId(String reservationId) {
            this.reservationId = reservationId;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public Set<OperationRequest> getQuotas() {
            return quotas;
        }

        public void setQuotas(Set<OperationRequest> quotas) {
            this.quotas = quotas;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public ReservationState getState() {
            return state;
        }

        public void setState(ReservationState state) {
            this.state = state;
        }
    }
}
