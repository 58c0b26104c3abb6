/*
 * REST endpoint that returns one customer as JSON with a self link, open to the three API roles.
 * The principal's id is parsed as the API user's number and passed to CustomerInfoService along
 * with the customer guid and the request metadata. The result is wrapped in CustomerResource,
 * whose getters become the JSON fields, and a missing customer turns into a 404.
 */
package com.bridalio.vault.api.v2.customer;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.api.CustomerInfo;
import com.bridalio.vault.api.CustomerInfoService;
import com.bridalio.vault.api.CustomerNotFoundException;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The customer as the calling API user sees it (its virtual account and recharge are the API user's).
 */
@RestController
@RequestMapping(value = "/v2/customer", produces = MediaType.APPLICATION_JSON_VALUE)
@Secured({"ROLE_API_MERCHANT", "ROLE_API_ADMIN", "ROLE_API_CASHDESK"})
public class CustomerApiController {

    @Autowired
    private CustomerInfoService customerInfoService;

    @RequestMapping(value = "/{customerGuid}", method = RequestMethod.GET)
    public CustomerResource getCustomer(@PathVariable String customerGuid, Metadata metadata,
                                        @AuthenticationPrincipal SimpleUserDetails merchant) {
        // The principal id must be a numeric API user id; a non-numeric id makes Long.valueOf
        // throw NumberFormatException before the service is called.
        return new CustomerResource(customerInfoService.getCustomerInfo(customerGuid, Long.valueOf(merchant.getId()), metadata));
    }

    @ExceptionHandler(CustomerNotFoundException.class)
    public HttpEntity<String> customerNotFoundExceptionHandler(CustomerNotFoundException exception) {
        // Applies only to handlers of this controller; the exception message becomes the plain
        // response body with status 404.
        return new ResponseEntity<>(exception.getMessage(), HttpStatus.NOT_FOUND);
    }

    // JSON view of a CustomerInfo: each getter reads the wrapped object at serialization time, and
    // ResourceSupport adds the links list.
    public static class CustomerResource extends ResourceSupport {

        private final CustomerInfo customerInfo;

        public CustomerResource(CustomerInfo customerInfo) {
            this.customerInfo = customerInfo;
            // methodOn records the call on a proxy instead of running getCustomer, so only the
            // guid shapes the link, as /v2/customer/{guid}; the empty metadata and the null
            // principal have no effect.
            add(linkTo(methodOn(CustomerApiController.class).getCustomer(customerInfo.getGuid(), Metadata.empty(), null)).withSelfRel());
        }

        public String getGuid() {
            return customerInfo.getGuid();
        }

        public CustomerInfo.CustomerState getState() {
            return customerInfo.getState();
        }

        /**
         * Balances pass through unchanged from CustomerInfo, and this class computes none of them.
         */
        public BigDecimal getAvailableBalance() {
            return customerInfo.getAvailableBalance();
        }

        public BigDecimal getPersonalBalance() {
            return customerInfo.getPersonalBalance();
        }

        public BigDecimal getMinimumBalance() {
            return customerInfo.getMinimumBalance();
        }

        public BigDecimal getVirtualBalance() {
            return customerInfo.getVirtualBalance();
        }

        public BigDecimal getDebt() {
            return customerInfo.getDebt();
        }

        public DateTime getNextRechargeFireTime() {
            return customerInfo.getNextRechargeFireTime();
        }
    }
}
