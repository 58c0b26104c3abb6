/*
 * Serves a paged, filtered list of customer money-account events over GET /v2/audit, and only
 * callers holding ROLE_API_ADMIN may use it. The handler turns its optional query parameters into
 * filter arguments: a single event type becomes a one-element list and a customer GUID is resolved
 * to an internal id. It then asks the customer administration service for a FilterResult sorted by
 * date, newest first. The assembler built in the post-construct hook converts each event into a
 * JSON resource by looking up a mapping function keyed on the event's type. Every event resource
 * carries a "customer" link, and the cash desk related ones may also add a "cash-desk" link.
 */
package com.bridalio.vault.api.v2.audit;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.web.api.FoundResources;
import com.bridalio.vault.api.v2.cashdesk.CashDeskApiController;
import com.bridalio.vault.api.v2.customer.CustomerApiController;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.DebtRegistrationEvent;
import com.bridalio.vault.domain.audit.DebtWriteOffEvent;
import com.bridalio.vault.domain.audit.InitialImportDebtEvent;
import com.bridalio.vault.domain.audit.InitialImportDepositEvent;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceResetEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.recharge.audit.RechargeEvent;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.paymentgateway.PaymentGatewayDepositEvent;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.mvc.ResourceAssemblerSupport;
import org.springframework.http.MediaType;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.*;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

@RestController
@RequestMapping(value = "/v2/audit", produces = MediaType.APPLICATION_JSON_VALUE)
@Secured("ROLE_API_ADMIN")
@ControllerDoc("audit")
public class AuditApiController {

    /**
     * Used only to turn a customer GUID into the numeric id that the history filter expects.
     */
    @Autowired
    private CustomerService customerService;

    /**
     * Runs the actual history query, taking every filter and the paging/sort settings in one call.
     */
    @Autowired
    private CustomerAdministrationService customerAdministrationService;

    /**
     * Null until initialize() runs, so the handler depends on the container calling the
     * post-construct hook before any request arrives.
     */
    private AuditEventResourceAssembler auditEventResourceAssembler;

    /**
     * Builds the assembler once per controller instance, which then serves every request.
     */
    @PostConstruct
    public void initialize() {
        auditEventResourceAssembler = new AuditEventResourceAssembler();
    }

    /**
     * Every filter parameter is optional, and an omitted one reaches the service as null. Paging
     * defaults to page 1 with 10 items, and the order is always descending by "date". For example,
     * ?type=BALANCE_RESET&page=2 gives types [BALANCE_RESET], customerId null, page 2 and pageSize
     * 10.
     */
    @RequestMapping(method = RequestMethod.GET)
    public FoundResources<AuditEventResource> findAccountEvents(@RequestParam(required = false) String customerGuid,
                                                               @RequestParam(required = false) Long merchantId,
                                                               @RequestParam(required = false) CustomerMoneyAccountEventType type,
                                                               @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) DateTime fromDate,
                                                               @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) DateTime toDate,
                                                               @RequestParam(required = false) BigDecimal fromAmount,
                                                               @RequestParam(required = false) BigDecimal toAmount,
                                                               @RequestParam(required = false, defaultValue = "1") int page,
                                                               @RequestParam(required = false, defaultValue = "10") Integer pageSize) {

        // The service takes a list of types but the endpoint accepts only one. A missing type is
        // passed as null rather than as an empty list.
        List<CustomerMoneyAccountEventType> types = type == null ? null : Collections.singletonList(type);
        // Resolves the optional GUID before filtering. An absent or empty GUID yields null, so
        // events are not narrowed to one customer.
        Long customerId = customerGuidToId(customerGuid);
        FilterResult<CustomerMoneyAccountEvent> accountEvents =
                customerAdministrationService.filterCustomerHistory(customerId, merchantId, fromDate, toDate, types, fromAmount, toAmount,
                        BasicFilter.<CustomerMoneyAccountEvent>of(page, pageSize, SortOrder.DESC, "date"));

        // Hands the filtered page and the assembler to FoundResources, which converts each event
        // through toResource below.
        return FoundResources.foundResources(auditEventResourceAssembler, accountEvents);
    }

    /**
     * Returns null for a null or "" GUID, because StringUtils.isEmpty treats both as empty. A
     * blank string such as " " is not empty, so it goes on to the lookup.
     */
    private Long customerGuidToId(String customerGuid) {
        if (StringUtils.isEmpty(customerGuid)) {
            return null;
        }

        // Assumes findByGuid returns a customer object. Its getId() is dereferenced directly, with
        // no null check here.
        return customerService.findByGuid(customerGuid).getId();
    }

    /**
     * Converts each CustomerMoneyAccountEvent into the matching typed resource, using the event's
     * own type as the key for picking a converter.
     */
    public static class AuditEventResourceAssembler extends ResourceAssemblerSupport<CustomerMoneyAccountEvent, AuditEventResource> {

        /**
         * Holds one converter per event type, 16 entries in all. ImmutableMap's builder rejects a
         * repeated key when build() runs, so each type can appear only once. Each converter
         * downcasts to the concrete event class, which works only if the event's getType() agrees
         * with its runtime class; a mismatch throws ClassCastException. Any new event type that
         * can come back from the history query needs an entry here.
         */
        private final Map<CustomerMoneyAccountEventType, Function<CustomerMoneyAccountEvent, AuditEventResource>> mappers =
                ImmutableMap.<CustomerMoneyAccountEventType, Function<CustomerMoneyAccountEvent, AuditEventResource>>builder()
                        .put(DEBT_REGISTRATION, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // The cast here is the pattern every entry follows: the key tells
                                // the converter which concrete event class the input must be.
                                return new DebtRegistrationEventResource((DebtRegistrationEvent) input);
                            }
                        })
                        .put(DEBT_WRITE_OFF, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // Write-off events get their own resource, which adds debtAmount
                                // and writtenOfAmount to the common fields.
                                return new DebtWriteOffEventResource((DebtWriteOffEvent) input);
                            }
                        })
                        .put(MONEY_TRANSFER, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new MoneyTransferEventResource((MoneyTransferEvent) input);
                            }
                        })
                        .put(TRANSACTION_REFUND, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new TransactionRefundEventResource((TransactionRefundEvent) input);
                            }
                        })
                        .put(TRANSACTION_SETTLEMENT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new TransactionSettlementEventResource((TransactionSettlementEvent) input);
                            }
                        })
                        .put(SPM_DEPOSIT_EVENT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new SpmDepositEventResource((SpmDepositEvent) input);
                            }
                        })
                        .put(RECHARGE_EVENT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // Recharge events map to a resource that also reports the strategy
                                // and the recharge name.
                                return new RechargeEventResource((RechargeEvent) input);
                            }
                        })
                        .put(CASH_DESK_DEPOSIT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // Cash desk deposits and withdrawals map to resources whose
                                // constructors add a second, "cash-desk" link.
                                return new CashDeskDepositEventResource((CashDeskDepositEvent) input);
                            }
                        })
                        .put(CASH_DESK_WITHDRAWAL, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new CashDeskWithdrawalEventResource((CashDeskWithdrawalEvent) input);
                            }
                        })
                        .put(PAYMENT_GATEWAY_DEPOSIT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new PaymentGatewayDepositEventResource((PaymentGatewayDepositEvent) input);
                            }
                        })
                        .put(BALANCE_INCREASE, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new BalanceIncreaseEventResource((BalanceIncreaseEvent) input);
                            }
                        })
                        .put(BALANCE_DECREASE, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new BalanceDecreaseEventResource((BalanceDecreaseEvent) input);
                            }
                        })
                        .put(BALANCE_RESET, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new BalanceResetEventResource((BalanceResetEvent) input);
                            }
                        })
                        .put(VOUCHER_REDEMPTION, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // Voucher redemptions may or may not involve a cash desk, and
                                // their resource checks for that itself.
                                return new VoucherRedemptionEventResource((VoucherRedemptionEvent) input);
                            }
                        })
                        .put(INITIAL_IMPORT_DEPOSIT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                return new InitialImportDepositEventResource((InitialImportDepositEvent) input);
                            }
                        })
                        .put(INITIAL_IMPORT_DEBT, new Function<CustomerMoneyAccountEvent, AuditEventResource>() {
                            @Override
                            public AuditEventResource apply(CustomerMoneyAccountEvent input) {
                                // The two initial-import types expose initialBalance instead of
                                // amount.
                                return new InitialImportDebtEventResource((InitialImportDebtEvent) input);
                            }
                        })
                        .build();

        public AuditEventResourceAssembler() {
            super(CustomerMoneyAccountEvent.class, AuditEventResource.class);
        }

        /**
         * Looks up the converter for entity.getType() and applies it. If a type has no entry, get
         * returns null and the apply call throws NullPointerException.
         */
        @Override
        public AuditEventResource toResource(CustomerMoneyAccountEvent entity) {
            return mappers.get(entity.getType()).apply(entity);
        }
    }


    /**
     * Common base for all event resources. The bound requires T to be both an AuditEvent and a
     * CustomerMoneyAccountEvent. Its getters supply the fields every entry shares: description,
     * balanceChange, type and date. Subclasses add their own type-specific getters.
     */
    public static abstract class AuditEventResource<T extends AuditEvent & CustomerMoneyAccountEvent> extends ResourceSupport {
        /**
         * Kept as the generic type so the shared getters work for any subclass. Each subclass also
         * stores its own concretely typed reference for its extra getters.
         */
        private final T moneyAccountEvent;

        protected AuditEventResource(T customerEvent) {
            this.moneyAccountEvent = customerEvent;

            // methodOn returns a proxy that records the call instead of running the controller.
            // linkTo then builds the URL from the request mapping of the recorded method.
            CustomerApiController customerApiController = methodOn(CustomerApiController.class);
            // Builds the "customer" link from the event's customer GUID. The other two arguments
            // only fill the method signature for the proxy call. The event must have a customer,
            // or this throws when the resource is built.
            add(linkTo(customerApiController.getCustomer(customerEvent.getCustomer().getGuid(), Metadata.empty(), null)).withRel("customer"));
        }

        public String getDescription() {
            return moneyAccountEvent.getDescription();
        }

        /**
         * The signed effect on the balance, reported separately from the per-type amount fields
         * that subclasses add.
         */
        public BigDecimal getBalanceChange() {
            return moneyAccountEvent.getBalanceChange();
        }

        public CustomerMoneyAccountEventType getType() {
            return moneyAccountEvent.getType();
        }

        public DateTime getDate() {
            return moneyAccountEvent.getDate();
        }
    }

    /**
     * Adds only the registered debt amount to the common fields.
     */
    public static class DebtRegistrationEventResource extends AuditEventResource<DebtRegistrationEvent> {
        private final DebtRegistrationEvent debtRegistrationEvent;

        public DebtRegistrationEventResource(DebtRegistrationEvent debtRegistrationEvent) {
            super(debtRegistrationEvent);
            this.debtRegistrationEvent = debtRegistrationEvent;
        }

        public BigDecimal getAmount() {
            return debtRegistrationEvent.getAmount();
        }
    }

    /**
     * Exposes both the original debt and the part written off.
     */
    public static class DebtWriteOffEventResource extends AuditEventResource<DebtWriteOffEvent> {
        private final DebtWriteOffEvent debtWriteOffEvent;

        public DebtWriteOffEventResource(DebtWriteOffEvent debtWriteOffEvent) {
            super(debtWriteOffEvent);
            this.debtWriteOffEvent = debtWriteOffEvent;
        }

        public BigDecimal getDebtAmount() {
            return debtWriteOffEvent.getDebtAmount();
        }

        /**
         * Spelled "writtenOf" as in the event's getter, so the JSON field name is writtenOfAmount.
         */
        public BigDecimal getWrittenOfAmount() {
            return debtWriteOffEvent.getWrittenOfAmount();
        }

        /**
         * Aliases the written-off amount under "amount", so this type has an amount field like the
         * other types. For example, a write-off of 40 against a debt of 100 reports amount 40 and
         * debtAmount 100.
         */
        public BigDecimal getAmount() {
            return getWrittenOfAmount();
        }
    }

    /**
     * A transfer carries its transaction id, the amount moved and the tax charged on it.
     */
    public static class MoneyTransferEventResource extends AuditEventResource<MoneyTransferEvent> {
        private final MoneyTransferEvent moneyTransferEvent;

        public MoneyTransferEventResource(MoneyTransferEvent moneyTransferEvent) {
            super(moneyTransferEvent);
            this.moneyTransferEvent = moneyTransferEvent;
        }

        public String getTransactionId() {
            return moneyTransferEvent.getTransactionId();
        }

        public BigDecimal getAmount() {
            return moneyTransferEvent.getAmount();
        }

        public BigDecimal getTax() {
            return moneyTransferEvent.getTax();
        }
    }

    /**
     * The two identifiers come from different places. transactionId belongs to the original
     * transaction that was refunded.
     */
    public static class TransactionRefundEventResource extends AuditEventResource<TransactionRefundEvent> {
        private final TransactionRefundEvent transactionRefundEvent;

        public TransactionRefundEventResource(TransactionRefundEvent transactionRefundEvent) {
            super(transactionRefundEvent);
            this.transactionRefundEvent = transactionRefundEvent;
        }

        public String getTransactionId() {
            // Reaches through getTransaction() to the refunded transaction's id, so
            // getTransaction() must not be null.
            return transactionRefundEvent.getTransaction().getTransactionId();
        }

        public String getRefundId() {
            // The refund event's own transaction id, published under the name refundId to keep it
            // distinct from the original transaction's id.
            return transactionRefundEvent.getTransactionId();
        }

        public BigDecimal getAmount() {
            return transactionRefundEvent.getAmount();
        }
    }

    /**
     * Same field set as a money transfer: transaction id, amount and tax.
     */
    public static class TransactionSettlementEventResource extends AuditEventResource<TransactionSettlementEvent> {
        private final TransactionSettlementEvent transactionSettlementEvent;

        public TransactionSettlementEventResource(TransactionSettlementEvent transactionSettlementEvent) {
            super(transactionSettlementEvent);
            this.transactionSettlementEvent = transactionSettlementEvent;
        }

        public String getTransactionId() {
            return transactionSettlementEvent.getTransactionId();
        }

        public BigDecimal getAmount() {
            return transactionSettlementEvent.getAmount();
        }

        public BigDecimal getTax() {
            return transactionSettlementEvent.getTax();
        }
    }

    /**
     * A recharge can add a different sum from the one configured, so both are exposed.
     */
    public static class RechargeEventResource extends AuditEventResource<RechargeEvent> {
        private final RechargeEvent rechargeEvent;

        public RechargeEventResource(RechargeEvent rechargeEvent) {
            super(rechargeEvent);
            this.rechargeEvent = rechargeEvent;
        }

        public BigDecimal getConfiguredAmount() {
            return rechargeEvent.getConfiguredAmount();
        }

        public BigDecimal getAddedAmount() {
            return rechargeEvent.getAddedAmount();
        }

        /**
         * Duplicates addedAmount under "amount", so the amount field reflects what was actually
         * credited and not the configured amount.
         */
        public BigDecimal getAmount() {
            return rechargeEvent.getAddedAmount();
        }

        public RechargeStrategy getStrategy() {
            return rechargeEvent.getStrategy();
        }

        public String getRechargeName() {
            return rechargeEvent.getRechargeName();
        }

    }

    /**
     * Carries only the deposited amount on top of the common fields.
     */
    public static class SpmDepositEventResource extends AuditEventResource<SpmDepositEvent> {
        private final SpmDepositEvent spmDepositEvent;

        public SpmDepositEventResource(SpmDepositEvent spmDepositEvent) {
            super(spmDepositEvent);
            this.spmDepositEvent = spmDepositEvent;
        }

        public BigDecimal getAmount() {
            return spmDepositEvent.getAmount();
        }

    }

    /**
     * Adds a "cash-desk" link next to the customer link inherited from the base constructor.
     */
    public static class CashDeskDepositEventResource extends AuditEventResource<CashDeskDepositEvent> {
        private final CashDeskDepositEvent cashDeskDepositEvent;

        public CashDeskDepositEventResource(CashDeskDepositEvent cashDeskDepositEvent) {
            super(cashDeskDepositEvent);
            this.cashDeskDepositEvent = cashDeskDepositEvent;

            // The link is built from the desk id and the operator's external id. Both the cash
            // desk and the operator must be present, or construction throws.
            CashDeskApiController cashDeskApiController = methodOn(CashDeskApiController.class);
            add(linkTo(cashDeskApiController.getCashDesk(
                    cashDeskDepositEvent.getCashDesk().getId(), cashDeskDepositEvent.getOperator().getExternalId()))
                    .withRel("cash-desk"));
        }

        public BigDecimal getAmount() {
            return cashDeskDepositEvent.getAmount();
        }

        /**
         * Builds a new operator resource on every call instead of caching one. The operator is
         * dereferenced without a null check.
         */
        public CashDeskApiController.CashDeskOperatorResource getOperator() {
            return new CashDeskApiController.CashDeskOperatorResource(cashDeskDepositEvent.getOperator());
        }
    }

    /**
     * Same shape as a deposit, plus a rounding value reported next to the withdrawn amount.
     */
    public static class CashDeskWithdrawalEventResource extends AuditEventResource<CashDeskWithdrawalEvent> {
        private final CashDeskWithdrawalEvent cashDeskWithdrawalEvent;

        public CashDeskWithdrawalEventResource(CashDeskWithdrawalEvent cashDeskWithdrawalEvent) {
            super(cashDeskWithdrawalEvent);
            this.cashDeskWithdrawalEvent = cashDeskWithdrawalEvent;

            CashDeskApiController cashDeskApiController = methodOn(CashDeskApiController.class);
            // Needs a non-null cash desk and operator, like the deposit resource.
            add(linkTo(cashDeskApiController.getCashDesk(
                    cashDeskWithdrawalEvent.getCashDesk().getId(), cashDeskWithdrawalEvent.getOperator().getExternalId()))
                    .withRel("cash-desk"));
        }

        public BigDecimal getAmount() {
            return cashDeskWithdrawalEvent.getAmount();
        }

        public BigDecimal getRounding() {
            return cashDeskWithdrawalEvent.getRounding();
        }

        public CashDeskApiController.CashDeskOperatorResource getOperator() {
            return new CashDeskApiController.CashDeskOperatorResource(cashDeskWithdrawalEvent.getOperator());
        }
    }

    /**
     * Reports the deposit id, the transaction id and the gateway name, alongside the amount.
     */
    public static class PaymentGatewayDepositEventResource extends AuditEventResource<PaymentGatewayDepositEvent> {
        private final PaymentGatewayDepositEvent paymentGatewayDepositEvent;

        public PaymentGatewayDepositEventResource(PaymentGatewayDepositEvent paymentGatewayDepositEvent) {
            super(paymentGatewayDepositEvent);
            this.paymentGatewayDepositEvent = paymentGatewayDepositEvent;
        }

        public BigDecimal getAmount() {
            return paymentGatewayDepositEvent.getAmount();
        }

        public String getDepositId() {
            return paymentGatewayDepositEvent.getDepositId();
        }

        public String getPaymentGatewayName() {
            // Returns "" instead of null when no gateway is attached, so the field is always a
            // string.
            return paymentGatewayDepositEvent.getPaymentGateway() != null ? paymentGatewayDepositEvent.getPaymentGateway().getName() : "";
        }

        public String getTransactionId() {
            return paymentGatewayDepositEvent.getTransactionId();
        }
    }

    /**
     * Carries the amount and the request id supplied with the balance increase.
     */
    public static class BalanceIncreaseEventResource extends AuditEventResource<BalanceIncreaseEvent> {
        private final BalanceIncreaseEvent balanceIncreaseEvent;

        public BalanceIncreaseEventResource(BalanceIncreaseEvent balanceIncreaseEvent) {
            super(balanceIncreaseEvent);
            this.balanceIncreaseEvent = balanceIncreaseEvent;
        }

        public BigDecimal getAmount() {
            return balanceIncreaseEvent.getAmount();
        }

        public String getRequestId() {
            return balanceIncreaseEvent.getRequestId();
        }
    }

    /**
     * Same fields as the increase resource, wrapping the decrease event.
     */
    public static class BalanceDecreaseEventResource extends AuditEventResource<BalanceDecreaseEvent> {
        private final BalanceDecreaseEvent balanceDecreaseEvent;

        public BalanceDecreaseEventResource(BalanceDecreaseEvent balanceDecreaseEvent) {
            super(balanceDecreaseEvent);
            this.balanceDecreaseEvent = balanceDecreaseEvent;
        }

        public BigDecimal getAmount() {
            return balanceDecreaseEvent.getAmount();
        }

        public String getRequestId() {
            return balanceDecreaseEvent.getRequestId();
        }
    }

    /**
     * A reset reports its amount and request id. How that amount relates to balanceChange is
     * decided by the event itself.
     */
    public static class BalanceResetEventResource extends AuditEventResource<BalanceResetEvent> {
        private final BalanceResetEvent balanceResetEvent;

        public BalanceResetEventResource(BalanceResetEvent balanceResetEvent) {
            super(balanceResetEvent);
            this.balanceResetEvent = balanceResetEvent;
        }

        public BigDecimal getAmount() {
            return balanceResetEvent.getAmount();
        }

        public String getRequestId() {
            return balanceResetEvent.getRequestId();
        }
    }

    /**
     * Unlike the cash desk resources, a redemption may lack a cash desk or an operator. The extra
     * link is therefore optional.
     */
    public static class VoucherRedemptionEventResource extends AuditEventResource<VoucherRedemptionEvent> {
        private final VoucherRedemptionEvent voucherRedemptionEvent;

        public VoucherRedemptionEventResource(VoucherRedemptionEvent voucherRedemptionEvent) {
            super(voucherRedemptionEvent);
            this.voucherRedemptionEvent = voucherRedemptionEvent;

            // Adds the "cash-desk" link only when both the desk and the operator are set. If
            // either is missing, the resource has just the customer link.
            if (voucherRedemptionEvent.getCashDesk() != null && voucherRedemptionEvent.getOperator() != null) {
                CashDeskApiController cashDeskApiController = methodOn(CashDeskApiController.class);
                add(linkTo(cashDeskApiController.getCashDesk(
                        voucherRedemptionEvent.getCashDesk().getId(), voucherRedemptionEvent.getOperator().getExternalId()))
                        .withRel("cash-desk"));
            }
        }

        public BigDecimal getAmount() {
            // Reports the event's personal amount as "amount". The voucher's own face value
            // appears separately under voucher.amount.
            return voucherRedemptionEvent.getPersonalAmount();
        }

        public VoucherResource getVoucher() {
            // Wraps the voucher in a plain nested object with only its amount and code. The
            // voucher must be non-null, or the nested getters throw during serialization.
            return new VoucherResource(voucherRedemptionEvent.getVoucher());
        }

        public CashDeskApiController.CashDeskOperatorResource getOperator() {
            // Null when no operator took part. This matches the optional link in the constructor.
            return voucherRedemptionEvent.getOperator() != null ?
                    new CashDeskApiController.CashDeskOperatorResource(voucherRedemptionEvent.getOperator()) : null;
        }
    }

    /**
     * Plain nested value with no links, since it does not extend ResourceSupport. It is serialized
     * inside the redemption entry.
     */
    public static class VoucherResource {
        private final Voucher voucher;

        public VoucherResource(Voucher voucher) {
            this.voucher = voucher;
        }

        public BigDecimal getAmount() {
            return voucher.getAmount();
        }

        public String getCode() {
            return voucher.getCode();
        }
    }

    /**
     * Imported opening balances report the event's final personal balance as initialBalance and
     * have no amount field.
     */
    public static class InitialImportDepositEventResource extends AuditEventResource<InitialImportDepositEvent> {
        private final InitialImportDepositEvent initialImportDepositEvent;

        public InitialImportDepositEventResource(InitialImportDepositEvent initialImportDepositEvent) {
            super(initialImportDepositEvent);
            this.initialImportDepositEvent = initialImportDepositEvent;
        }

        /**
         * Named initialBalance in the output but read from the final personal balance. For an
         * import event, the balance after the import is the starting balance.
         */
        public BigDecimal getInitialBalance() {
            return initialImportDepositEvent.getFinalPersonalBalance();
        }
    }

    /**
     * Same mapping as the deposit import, used for imported debts.
     */
    public static class InitialImportDebtEventResource extends AuditEventResource<InitialImportDebtEvent> {
        private final InitialImportDebtEvent initialImportDebtEvent;

        public InitialImportDebtEventResource(InitialImportDebtEvent initialImportDebtEvent) {
            super(initialImportDebtEvent);
            this.initialImportDebtEvent = initialImportDebtEvent;
        }

        /**
         * Reads the final personal balance, as the deposit import does.
         */
        public BigDecimal getInitialBalance() {
            return initialImportDebtEvent.getFinalPersonalBalance();
        }
    }

}
