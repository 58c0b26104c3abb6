/*
 * Merchant endpoint that pays in one call. It validates the transaction id the merchant chose and
 * hands the request to the processing service under the authenticated merchant's id. It then
 * answers with a Location header pointing at the transaction. A request the service reports as a
 * duplicate is answered 200 instead of 201, so a retried call still succeeds.
 */
package com.bridalio.vault.api.v2.transaction;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.web.util.Metadata;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v2/transaction/one-step", produces = "application/json")
@Secured("ROLE_API_MERCHANT")
@ControllerDoc("one-step-transactions")
public class OneStepTransactionApiController extends AbstractTransactionApiController {
    @Autowired
    private TransactionProcessingService transactionProcessingService;

    @RequestMapping(method = RequestMethod.POST)
    public HttpEntity<?> createOneStepTransaction(
            @Valid @RequestBody final CreateReservationRequest request,
            final Metadata metadata,
            @AuthenticationPrincipal final SimpleUserDetails merchant) {
        // The id is checked before paying because the same id is later placed in the Location URI
        // as a path segment.
        validPathSegment(request.getTransactionId());
        final TransactionInfo transactionInfo = transactionProcessingService.pay(request.getCustomerGuid(),
                Long.valueOf(merchant.getId()), request.getTransactionId(), request.getAmount(), request.getDescription(),
                metadata);
        // This throws before any header is built when processing did not succeed.
        checkTransactionStatus(transactionInfo);
        final HttpHeaders headers = new HttpHeaders();
        // methodOn records the getTransaction call so linkTo can build its URI; the null principal
        // argument plays no part in the path.
        headers.setLocation(linkTo(methodOn(TransactionApiController.class).getTransaction(
                request.getTransactionId(), null)).toUri());
        // Only two statuses reach this line: SUCCESS gives 201 Created, and DUPLICATE_REQUEST_OK
        // gives 200 OK with the same Location.
        return new ResponseEntity(headers, transactionInfo.getStatus() == TransactionInfo.TransactionStatus.SUCCESS ? HttpStatus.CREATED : HttpStatus.OK);
    }

}
