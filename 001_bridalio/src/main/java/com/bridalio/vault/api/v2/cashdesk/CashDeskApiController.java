/*
 * Exposes cash desk operations over HTTP under /v2/cash-desk to callers with the ROLE_API_CASHDESK
 * role. Callers can list and read the desks assigned to an operator, open and close them, record
 * customer account deposits and withdrawals, and run closures. Most endpoints identify the
 * operator through the YPS-CASH-DESK-OPERATOR-GUID header and hand all business work to
 * CashDeskService; the controller only validates input, builds Location headers and wraps the
 * returned domain objects. The nested resource classes turn entities into JSON with hypermedia
 * links built by Spring HATEOAS. Its methodOn proxies record a call to a controller method to
 * derive its URL without running it, which is why several links pass null or Metadata.empty() for
 * arguments that do not appear in the path.
 */
package com.bridalio.vault.api.v2.cashdesk;

import static com.bridalio.appinfrastructure.web.api.FoundResources.foundResources;
import static com.bridalio.vault.util.Validate.isTrue;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.web.api.FoundResources;
import com.bridalio.vault.api.v2.Associations;
import com.bridalio.vault.api.v2.ValidDBRangeAmount;
import com.bridalio.vault.api.v2.customer.CustomerApiController;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.InitialMoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxWithdrawalEvent;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.cashdesk.CashDeskService;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.mvc.ResourceAssemblerSupport;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every endpoint below inherits the JSON media type, the base path and the role check declared on
 * this class.
 */
@RestController
@RequestMapping(value = "/v2/cash-desk", produces = MediaType.APPLICATION_JSON_VALUE)
@Secured("ROLE_API_CASHDESK")
@ControllerDoc(value = "cash-desks")
public class CashDeskApiController {

    /**
     * Injected by Spring; every endpoint delegates to it, so the controller itself holds no cash
     * desk state.
     */
    @Autowired
    private CashDeskService cashDeskService;

    /**
     * The assembler has no fields, so one instance created with the controller is shared by all
     * requests.
     */
    private CashDeskResourceAssembler cashDeskResourceAssembler = new CashDeskResourceAssembler();

    /**
     * Lists the desks assigned to the operator named in the header. A request without parameters
     * passes page 1, page size 10 and ascending order to the service, which decides how the filter
     * is applied.
     */
    @RequestMapping(method = RequestMethod.GET)
    public FoundResources<CashDeskResource> findCashDesks(@RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid,
                                                          @RequestParam(required = false, defaultValue = "1") int page,
                                                          @RequestParam(required = false, defaultValue = "10") Integer pageSize) {
        FilterResult<CashDesk> cashDesks = cashDeskService.getAssignedCashDesks(operatorGuid,
                BasicFilter.of(page, pageSize, SortOrder.ASC));
        return foundResources(cashDeskResourceAssembler, cashDesks);
    }

    @RequestMapping(value = "/{cashDeskId}", method = RequestMethod.GET)
    public CashDeskResource getCashDesk(@PathVariable Long cashDeskId,
                                        @RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid) {
        // The service receives both the desk id and the operator GUID, so it decides what happens
        // when a desk exists but is not assigned to this operator.
        CashDesk cashDesk = cashDeskService.getAssignedCashDesk(cashDeskId, operatorGuid);
        return cashDeskResourceAssembler.toResource(cashDesk);
    }

    /**
     * Opens or closes a desk depending on the requested state and returns an empty body on
     * success.
     */
    @RequestMapping(value = "/{cashDeskId}", method = RequestMethod.PUT)
    public void changeCashDeskState(@PathVariable Long cashDeskId,
                                    @RequestBody ChangeCashDeskStateRequest changeStateRequest,
                                    @RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid) {

        // Rejects any state other than OPEN or CLOSED before the service is touched. This check
        // sits outside the try block, so whatever it raises is not caught by the handler below,
        // even though it uses the same INVALID_CASH_DESK_STATE key that the handler ignores.
        isTrue(changeStateRequest.getState() == CashDeskState.OPEN ||
                        changeStateRequest.getState() == CashDeskState.CLOSED,
                ErrorMessageKey.INVALID_CASH_DESK_STATE, "Requested cash desk state must be [" + CashDeskState.OPEN + "] or [" + CashDeskState.CLOSED + "]");

        try {
            // After the check above, only OPEN and CLOSED reach this switch; the default branch
            // raises INVALID_VALUE, which the handler below rethrows.
            switch (changeStateRequest.getState()) {
                case OPEN:
                    cashDeskService.openCashDesk(cashDeskId, operatorGuid);
                    break;
                case CLOSED:
                    cashDeskService.closeCashDesk(cashDeskId, operatorGuid);
                    break;
                default:
                    throw new IllegalInputException("Requested state not supported [" + changeStateRequest.getState() + "]", ErrorMessageKey.INVALID_VALUE);
            }
        } catch (IllegalInputException e) {
            // An IllegalInputException keyed INVALID_CASH_DESK_STATE coming from the service is
            // swallowed, so such a failure to open or close still ends the request normally with
            // no error; every other key is rethrown unchanged.
            if (e.getKey() != ErrorMessageKey.INVALID_CASH_DESK_STATE) {
                throw e;
            }
        }
    }

    @RequestMapping(value = "/{cashDeskId}/account-deposit", method = RequestMethod.POST)
    public HttpEntity<Void> createAccountDeposit(@PathVariable Long cashDeskId,
                                                 @Valid @RequestBody AccountOperationRequest request,
                                                 @RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid,
                                                 Metadata metadata) {
        // The service returns the stored deposit event, and its id becomes the receipt id in the
        // Location URL below.
        CashDeskDepositEvent event = cashDeskService.depositMoneyIntoCustomerPersonalAccount(cashDeskId, request.getCustomerGuid(),
                request.getAmount(), operatorGuid, metadata);

        final HttpHeaders headers = new HttpHeaders();
        // methodOn only records this call, so getAccountDeposit is not executed here. For desk 7
        // and event 42 the resulting URL ends in /v2/cash-desk/7/account-deposit/42.
        headers.setLocation(linkTo(methodOn(CashDeskApiController.class)
                .getAccountDeposit(cashDeskId, event.getId()))
                .toUri());
        // Answers 201 Created with no body; clients follow the Location header to read the
        // receipt.
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }

    /**
     * Returns a deposit receipt only when it belongs to the desk in the path; unlike the write
     * endpoints, it takes no operator header.
     */
    @RequestMapping(value = "/{cashDeskId}/account-deposit/{accountDepositId}", method = RequestMethod.GET)
    public AccountDepositResource getAccountDeposit(@PathVariable Long cashDeskId,
                                                    @PathVariable Long accountDepositId) {
        CashDeskDepositEvent depositReceipt = cashDeskService.getDepositReceipt(accountDepositId);

        // The ids are compared with equals because both are boxed Long values, where == would
        // compare references. Example: receipt 42 recorded at desk 7 but requested through
        // /8/account-deposit/42 fails this test and is reported as not found, so a receipt is
        // reachable only under its own desk.
        if(!depositReceipt.getCashDesk().getId().equals(cashDeskId)){
            throw new EntityNotFoundException("Deposit receipt not found", ErrorMessageKey.INVALID_VALUE);
        }

        return new AccountDepositResource(depositReceipt);
    }

    /**
     * Mirrors createAccountDeposit for withdrawals from the customer's account. It applies the
     * same request body rules and gives a 201 response whose Location points at
     * getAccountWithdrawal.
     */
    @RequestMapping(value = "/{cashDeskId}/account-withdrawal", method = RequestMethod.POST)
    public HttpEntity<Void> createAccountWithdrawal(@PathVariable Long cashDeskId,
                                                 @Valid @RequestBody AccountOperationRequest request,
                                                 @RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid,
                                                 Metadata metadata) {
        CashDeskWithdrawalEvent event = cashDeskService
                .withdrawMoneyFromCustomerAccount(cashDeskId, request.getCustomerGuid(),
                        request.getAmount(), operatorGuid, metadata);

        final HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(methodOn(CashDeskApiController.class)
                .getAccountWithdrawal(cashDeskId, event.getId()))
                .toUri());
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }

    @RequestMapping(value = "/{cashDeskId}/account-withdrawal/{accountWithdrawalId}", method = RequestMethod.GET)
    public AccountWithdrawalResource getAccountWithdrawal(@PathVariable Long cashDeskId,
                                                          @PathVariable Long accountWithdrawalId) {
        // The receipt is loaded by its id alone; the desk it belongs to is checked right after.
        CashDeskWithdrawalEvent withdrawalReceipt = cashDeskService.getWithdrawalReceipt(accountWithdrawalId);

        // Same ownership check as getAccountDeposit: a withdrawal receipt requested under a desk
        // id other than its own is reported as not found.
        if(!withdrawalReceipt.getCashDesk().getId().equals(cashDeskId)){
            throw new EntityNotFoundException("Withdrawal receipt not found", ErrorMessageKey.INVALID_VALUE);
        }

        return new AccountWithdrawalResource(withdrawalReceipt);
    }

    /**
     * Performs a closure of the desk, then closes the desk, and answers 201 with a Location that
     * points at the closure.
     */
    @RequestMapping(value = "/{cashDeskId}/closure", method = RequestMethod.POST)
    public HttpEntity<?> createClosure(@PathVariable Long cashDeskId,
                                       @RequestHeader(value = "YPS-CASH-DESK-OPERATOR-GUID") final String operatorGuid) {
        // The closure is computed first, while the desk is still in its current state, and only
        // then is the desk closed. If performCashDeskClosure throws, closeCashDesk is never
        // called.
        CashDeskClosure closure = cashDeskService.performCashDeskClosure(cashDeskId, operatorGuid);
        // This call is not wrapped the way it is in changeCashDeskState, so an
        // INVALID_CASH_DESK_STATE failure here reaches the client after performCashDeskClosure has
        // already returned.
        cashDeskService.closeCashDesk(cashDeskId, operatorGuid);
        final HttpHeaders headers = new HttpHeaders();
        // Closure URLs are not nested under the desk, so this link is built from the closure id
        // alone.
        headers.setLocation(linkTo(methodOn(CashDeskApiController.class)
                .getClosure(closure.getId()))
                .toUri());
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }

    /**
     * Looks up a closure by its id alone; no desk id or operator is checked here.
     */
    @RequestMapping(value = "/closure/{closureId}", method = RequestMethod.GET)
    public ClosureResource getClosure(@PathVariable Long closureId) {
        CashDeskClosure closure = cashDeskService.getClosure(closureId);
        return new ClosureResource(closure);
    }

    /**
     * Lists the events included in a closure as operation resources, wrapped by Associations.
     */
    @RequestMapping(value = "/closure/{closureId}/operations", method = RequestMethod.GET)
    public Associations<CashDeskOperationResource> getClosureOperations(@PathVariable Long closureId) {
        CashDeskClosure closure = cashDeskService.getClosure(closureId);
        // A new assembler is created for each request. It maps each CashDeskEvent subtype to its
        // own shape, as described in toResource below.
        return Associations.associations(new CashDeskOperationResourceAssembler().toResources(closure.getOperations()));
    }

    /**
     * JSON view of a cash desk. Jackson serializes the getters below plus the links, while the
     * wrapped entity field has no getter and stays out of the output.
     */
    public static class CashDeskResource extends ResourceSupport {

        private final CashDesk cashDesk;

        public CashDeskResource(CashDesk cashDesk) {
            this.cashDesk = cashDesk;
            // Passing null for the operator header works because methodOn needs only the path
            // variables to build the URL.
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getCashDesk(cashDesk.getId(), null))
                    .withSelfRel());
            // The request body, header and Metadata are not part of the URL, so placeholders are
            // passed; the resulting links point at the POST endpoints for deposits, withdrawals
            // and closure.
            add(linkTo(methodOn(CashDeskApiController.class)
                    .createAccountDeposit(cashDesk.getId(), null, null, Metadata.empty()))
                    .withRel("account-deposit"));
            add(linkTo(methodOn(CashDeskApiController.class)
                    .createAccountWithdrawal(cashDesk.getId(), null, null, Metadata.empty()))
                    .withRel("account-withdrawal"));
            add(linkTo(methodOn(CashDeskApiController.class)
                    .createClosure(cashDesk.getId(), null))
                    .withRel("closure"));
        }

        public String getName() {
            return cashDesk.getName();
        }

        public CashDeskState getState() {
            return cashDesk.getState();
        }

        public BigDecimal getBalance() {
            return cashDesk.getBalance();
        }
    }

    /**
     * Builds CashDeskResource instances for foundResources and for direct calls. toResource only
     * wraps the entity; all links come from the resource constructor.
     */
    public static class CashDeskResourceAssembler extends ResourceAssemblerSupport<CashDesk, CashDeskResource> {

        public CashDeskResourceAssembler() {
            super(CashDesk.class, CashDeskResource.class);
        }

        @Override
        public CashDeskResource toResource(CashDesk entity) {
            return new CashDeskResource(entity);
        }
    }

    /**
     * JSON view of a deposit receipt, with links to itself, to its desk and to the customer whose
     * account received the deposit.
     */
    public static class AccountDepositResource extends ResourceSupport {

        private final CashDeskDepositEvent cashDeskDepositEvent;

        public AccountDepositResource(CashDeskDepositEvent cashDeskDepositEvent) {
            this.cashDeskDepositEvent = cashDeskDepositEvent;
            // Both the self link and the cash-desk link take the desk id from the event, not from
            // the request path.
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getAccountDeposit(cashDeskDepositEvent.getCashDesk().getId(), cashDeskDepositEvent.getId()))
                    .withSelfRel());
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getCashDesk(cashDeskDepositEvent.getCashDesk().getId(), null))
                    .withRel("cash-desk"));
            // The customer link is built from the customer's GUID, so an event without a customer
            // would fail here with a NullPointerException. Metadata.empty() and null only fill in
            // arguments that are absent from the URL.
            add(linkTo(methodOn(CustomerApiController.class)
                    .getCustomer(cashDeskDepositEvent.getCustomer().getGuid(), Metadata.empty(), null))
                    .withRel("customer"));
        }

        public DateTime getDate() {
            return cashDeskDepositEvent.getDate();
        }

        public BigDecimal getAmount() {
            return cashDeskDepositEvent.getAmount();
        }

        public String getDescription() {
            return cashDeskDepositEvent.getDescription();
        }

        public BigDecimal getBalanceChange() {
            return cashDeskDepositEvent.getBalanceChange();
        }

        /**
         * A new operator wrapper is built on every call; it exposes only the operator's name and
         * GUID.
         */
        public CashDeskOperatorResource getOperator() {
            return new CashDeskOperatorResource(cashDeskDepositEvent.getOperator());
        }
    }

    /**
     * Withdrawal counterpart of AccountDepositResource, with the same three links and an extra
     * rounding value.
     */
    public static class AccountWithdrawalResource extends ResourceSupport {

        private final CashDeskWithdrawalEvent cashDeskWithdrawalEvent;

        public AccountWithdrawalResource(CashDeskWithdrawalEvent cashDeskWithdrawalEvent) {
            this.cashDeskWithdrawalEvent = cashDeskWithdrawalEvent;
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getAccountWithdrawal(cashDeskWithdrawalEvent.getCashDesk().getId(), cashDeskWithdrawalEvent.getId()))
                    .withSelfRel());
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getCashDesk(cashDeskWithdrawalEvent.getCashDesk().getId(), null))
                    .withRel("cash-desk"));
            add(linkTo(methodOn(CustomerApiController.class)
                    .getCustomer(cashDeskWithdrawalEvent.getCustomer().getGuid(), Metadata.empty(), null))
                    .withRel("customer"));
        }

        public DateTime getDate() {
            return cashDeskWithdrawalEvent.getDate();
        }

        /**
         * Rounding comes straight from the event; this class does not derive it from the amount.
         */
        public BigDecimal getRounding() {
            return cashDeskWithdrawalEvent.getRounding();
        }

        public BigDecimal getAmount() {
            return cashDeskWithdrawalEvent.getAmount();
        }

        public String getDescription() {
            return cashDeskWithdrawalEvent.getDescription();
        }

        public BigDecimal getBalanceChange() {
            return cashDeskWithdrawalEvent.getBalanceChange();
        }

        public CashDeskOperatorResource getOperator() {
            return new CashDeskOperatorResource(cashDeskWithdrawalEvent.getOperator());
        }
    }

    /**
     * Plain wrapper with no links, used inside the other resources to show who performed an
     * operation.
     */
    public static class CashDeskOperatorResource {

        private final CashDeskOperator cashDeskOperator;

        public CashDeskOperatorResource(CashDeskOperator cashDeskOperator) {
            this.cashDeskOperator = cashDeskOperator;
        }

        public String getName() {
            return cashDeskOperator.getName();
        }

        /**
         * The value published under the name guid comes from the operator's external id.
         */
        public String getGuid() {
            return cashDeskOperator.getExternalId();
        }
    }

    /**
     * Request body for changeCashDeskState; unknown JSON properties are ignored rather than
     * rejected.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ChangeCashDeskStateRequest {

        @NotNull
        private CashDeskState state;

        public CashDeskState getState() {
            return state;
        }

        public void setState(CashDeskState state) {
            this.state = state;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccountOperationRequest {

        @NotNull
        private String customerGuid;

        /**
         * The amount must be present and must pass the ValidDBRangeAmount constraint; this
         * controller applies no other bound to it.
         */
        @NotNull
        @ValidDBRangeAmount
        private BigDecimal amount;

        public String getCustomerGuid() {
            return customerGuid;
        }

        public void setCustomerGuid(String customerGuid) {
            this.customerGuid = customerGuid;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    /**
     * JSON view of a closure: its operator, time span and final balance, with links to itself and
     * to its list of operations.
     */
    public static class ClosureResource extends ResourceSupport {

        private final CashDeskClosure closure;

        public ClosureResource(CashDeskClosure closure) {
            this.closure = closure;
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getClosure(closure.getId()))
                    .withSelfRel());
            // Operations are not embedded in this resource; clients follow this link to
            // getClosureOperations to list them.
            add(linkTo(methodOn(CashDeskApiController.class)
                    .getClosureOperations(closure.getId()))
                    .withRel("operations"));
        }

        public CashDeskOperatorResource getOperator() {
            return new CashDeskOperatorResource(closure.getOperator());
        }

        public DateTime getFromDate() {
            return closure.getFromDate();
        }

        public DateTime getToDate() {
            return closure.getToDate();
        }

        public BigDecimal getFinalBalance() {
            return closure.getFinalBalance();
        }
    }

    /**
     * One line of a closure listing. Unlike the other resources, it copies values out of the event
     * at construction time instead of holding the entity.
     */
    public static class CashDeskOperationResource extends ResourceSupport {

        private CashDeskEventType type;

        private BigDecimal amount;

        /**
         * Set only for withdrawals, through setRounding, so it stays null for every other event
         * type.
         */
        private BigDecimal rounding;

        private CashDeskOperatorResource operator;

        private DateTime date;

        /**
         * The customer is used only to build a link and is not stored. A null customer, as for
         * money box events, simply leaves the customer link out, and operator may also be null, as
         * for the initial money box deposit.
         */
        public CashDeskOperationResource(CashDeskEventType type, Customer customer, BigDecimal amount,
                                         CashDeskOperatorResource operator, DateTime date) {
            this.type = type;
            this.amount = amount;
            this.operator = operator;
            this.date = date;
            if (customer != null) {
                add(linkTo(methodOn(CustomerApiController.class)
                        .getCustomer(customer.getGuid(), Metadata.empty(), null))
                        .withRel("customer"));
            }
        }

        public CashDeskEventType getType() {
            return type;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setRounding(BigDecimal rounding) {
            this.rounding = rounding;
        }

        public BigDecimal getRounding() {
            return rounding;
        }

        public CashDeskOperatorResource getOperator() {
            return operator;
        }

        public DateTime getDate() {
            return date;
        }
    }

    /**
     * Maps the different event types in a closure to CashDeskOperationResource. Customer,
     * operator, rounding and self link are filled according to the concrete event type.
     */
    public static class CashDeskOperationResourceAssembler extends ResourceAssemblerSupport<CashDeskEvent, CashDeskOperationResource> {

        public CashDeskOperationResourceAssembler() {
            super(CashDeskEvent.class, CashDeskOperationResource.class);
        }

        @Override
        public CashDeskOperationResource toResource(CashDeskEvent entity) {

            // Checks run top to bottom and the first match returns, so if one of these event
            // classes extends another, the more specific one must stay earlier in the chain. The
            // initial money box deposit carries neither an operator nor a customer.
            if (entity instanceof InitialMoneyBoxDepositEvent) {
                InitialMoneyBoxDepositEvent event = (InitialMoneyBoxDepositEvent) entity;
                return new CashDeskOperationResource(event.getOperationType(), null, event.getAmount(), null, entity.getDate());
            } else if (entity instanceof MoneyBoxDepositEvent) {
                // Money box deposits and withdrawals show their operator but get no customer link.
                MoneyBoxDepositEvent event = (MoneyBoxDepositEvent) entity;
                return new CashDeskOperationResource(event.getOperationType(), null, event.getAmount(),
                        new CashDeskOperatorResource(event.getOperator()), entity.getDate());
            } else if (entity instanceof MoneyBoxWithdrawalEvent) {
                MoneyBoxWithdrawalEvent event = (MoneyBoxWithdrawalEvent) entity;
                return new CashDeskOperationResource(event.getOperationType(), null, event.getAmount(),
                        new CashDeskOperatorResource(event.getOperator()), entity.getDate());
            } else if (entity instanceof CashDeskRefundEvent) {
                // Refunds get a customer link but no self link, since no endpoint in this
                // controller serves a single refund.
                CashDeskRefundEvent event = (CashDeskRefundEvent) entity;
                return new CashDeskOperationResource(event.getOperationType(), event.getCustomer(), event.getAmount(),
                        new CashDeskOperatorResource(event.getOperator()), entity.getDate());
            } else if (entity instanceof CashDeskDepositEvent) {
                CashDeskDepositEvent event = (CashDeskDepositEvent) entity;

                CashDeskOperationResource operation = new CashDeskOperationResource(event.getOperationType(), event.getCustomer(),
                        event.getAmount(), new CashDeskOperatorResource(event.getOperator()), entity.getDate());

                // Deposits link to their receipt, the same URL that createAccountDeposit placed in
                // its Location header.
                operation.add(linkTo(methodOn(CashDeskApiController.class)
                                .getAccountDeposit(event.getCashDesk().getId(), event.getId()))
                        .withSelfRel());

                return operation;

            } else if (entity instanceof CashDeskWithdrawalEvent) {
                CashDeskWithdrawalEvent event = (CashDeskWithdrawalEvent) entity;

                CashDeskOperationResource operation = new CashDeskOperationResource(event.getOperationType(), event.getCustomer(),
                        event.getAmount(), new CashDeskOperatorResource(event.getOperator()), entity.getDate());

                // The withdrawal branch is the only one that sets rounding.
                operation.setRounding(event.getRounding());

                // The self link points at the withdrawal receipt, matching the Location header
                // returned by createAccountWithdrawal.
                operation.add(linkTo(methodOn(CashDeskApiController.class)
                                .getAccountWithdrawal(event.getCashDesk().getId(), event.getId()))
                        .withSelfRel());

                return operation;

            }
            // Any event type not matched above gives null instead of a resource.
            return null;
        }
    }
}
