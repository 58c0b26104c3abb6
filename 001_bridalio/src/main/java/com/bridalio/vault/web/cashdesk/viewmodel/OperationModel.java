/*
 * Turns one cash desk audit event into a flat row for an operations list: id, date, type, a signed
 * amount, an optional receipt link and a translated description. The constructor reads the event
 * once and fills every field, choosing the sign, the link path and the message text by testing the
 * event's concrete class. toOperationModel wraps that constructor as a Guava Function so a
 * collection of events can be transformed. Amounts in descriptions are rendered through the Spring
 * ConversionService.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.bridalio.appinfrastructure.web.util.UriComponentsBuilderSupplier;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.audit.InitialMoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxWithdrawalEvent;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.core.convert.ConversionService;
import org.springframework.util.Assert;
import org.springframework.web.util.UriComponentsBuilder;

import static com.bridalio.gettext.L10n.tr;

public class OperationModel {
    private long id;
    private DateTime date;
    private BigDecimal amount;
    private CashDeskEventType type;
    private boolean hasReceipt;
    private String location;
    private String description;
    /**
     * Only read by format, when descriptions are built; the constructor does not check it, so it
     * must be non-null for any event type that gets a description.
     */
    private ConversionService conversionService;

    public OperationModel(CashDeskEvent event, ConversionService conversionService, UriComponentsBuilder uriBuilder) {
        Assert.notNull(event, "'event' cannot be null");
        Assert.notNull(uriBuilder, "'uriBuilder' cannot be null");
        this.conversionService = conversionService;
        this.id = event.getId();
        this.date = event.getDate();
        this.type = event.getOperationType();
        // Withdrawals, refunds and money box withdrawals reduce the balance and are shown
        // negative: a withdrawal of 50.00 is stored as -50.00, while deposits keep their sign.
        this.amount = moneyBoxBalanceDecreased(event) ? event.getAmount().negate() : event.getAmount();
        // Only customer deposits, withdrawals and refunds have a receipt page; for other events
        // hasReceipt stays false and location stays null.
        if (event instanceof CashDeskDepositEvent || event instanceof CashDeskWithdrawalEvent || event instanceof CashDeskRefundEvent) {
            this.hasReceipt = true;
            this.location = constructUrl(event, uriBuilder);
        }
        // Built from the event's unsigned amount, so the text shows the positive figure even when
        // amount holds its negation.
        this.description = constructDescription(event);
    }

    public static Function<CashDeskEvent, OperationModel> toOperationModel(final ConversionService conversionService,
                                                                           final UriComponentsBuilderSupplier uriBuilder) {
        Assert.notNull(conversionService, "'conversionService' cannot be null");
        Assert.notNull(uriBuilder, "'uriBuilder' cannot be null");

        return new Function<CashDeskEvent, OperationModel>() {
            @Override
            public OperationModel apply(CashDeskEvent event) {
                // Each event gets its own builder from the supplier, because constructUrl appends
                // a path segment to the builder it is handed and sharing one would pile segments
                // up across events.
                return new OperationModel(event, conversionService, uriBuilder.get());
            }
        };
    }

    public long getId() {
        return id;
    }

    public DateTime getDate() {
        return date;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isHasReceipt() {
        return hasReceipt;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public CashDeskEventType getType() {
        return type;
    }

    private boolean moneyBoxBalanceDecreased(CashDeskEvent event) {
        return event instanceof CashDeskWithdrawalEvent ||
                event instanceof CashDeskRefundEvent ||
                event instanceof MoneyBoxWithdrawalEvent;
    }

    private String constructUrl(CashDeskEvent event, UriComponentsBuilder uriBuilder) {
        // Appends the receipt kind and event id to the base path, e.g. withdrawal event 42 becomes
        // .../withdrawal/42; any other event type leaves the base URI unchanged.
        if (event instanceof CashDeskDepositEvent) {
            uriBuilder = uriBuilder.path("/deposit/" + event.getId());
        } else if (event instanceof CashDeskWithdrawalEvent) {
            uriBuilder = uriBuilder.path("/withdrawal/" + event.getId());
        } else if (event instanceof CashDeskRefundEvent) {
            uriBuilder = uriBuilder.path("/refund/" + event.getId());
        }
        return uriBuilder.build().encode().toUriString();
    }

    /**
     * The first matching instanceof branch decides the text; tr fills {0} with the formatted
     * amount and {1} with the account or cash desk name, and an event of any other type gets an
     * empty description.
     */
    private String constructDescription(CashDeskEvent event) {
        // Tested first, so an initial deposit gets its own wording.
        if (event instanceof InitialMoneyBoxDepositEvent) {
            InitialMoneyBoxDepositEvent deposit = (InitialMoneyBoxDepositEvent) event;
            CashDesk cashDesk = deposit.getCashDesk();
            return tr("Initial deposit. Deposited {0} into cash desk {1}.", format(event.getAmount()), cashDesk.getName());
        } else if (event instanceof CashDeskDepositEvent) {
            CashDeskDepositEvent deposit = (CashDeskDepositEvent) event;
            // Customer events name the customer's personal money account, not the cash desk.
            MoneyAccount moneyAccount = deposit.getCustomer().getPersonalMoneyAccount();
            deposit.getCustomer();
            return tr("Deposited {0} into account {1}", format(deposit.getAmount()), moneyAccount.getName());
        } else if (event instanceof CashDeskWithdrawalEvent) {
            CashDeskWithdrawalEvent withdrawal = (CashDeskWithdrawalEvent) event;
            MoneyAccount moneyAccount = withdrawal.getCustomer().getPersonalMoneyAccount();
            withdrawal.getCustomer();
            return tr("Withdrawn {0} from account {1}", format(withdrawal.getAmount()), moneyAccount.getName());
        } else if (event instanceof CashDeskRefundEvent) {
            CashDeskRefundEvent refund = (CashDeskRefundEvent) event;
            MoneyAccount moneyAccount = refund.getCustomer().getPersonalMoneyAccount();
            refund.getCustomer();
            return tr("Refunded {0} to account {1}", format(refund.getAmount()), moneyAccount.getName());
        } else if (event instanceof MoneyBoxDepositEvent) {
            MoneyBoxDepositEvent deposit = (MoneyBoxDepositEvent) event;
            CashDesk cashDesk = deposit.getCashDesk();
            return tr("Deposited {0} into cash desk {1}", format(deposit.getAmount()), cashDesk.getName());
        } else if (event instanceof MoneyBoxWithdrawalEvent) {
            MoneyBoxWithdrawalEvent withdrawal = (MoneyBoxWithdrawalEvent) event;
            CashDesk cashDesk = withdrawal.getCashDesk();
            return tr("Withdrawn {0} from cash desk {1}", format(withdrawal.getAmount()), cashDesk.getName());
        }
        return "";
    }

    private String format(BigDecimal amount) {
        return conversionService.convert(amount, String.class);
    }
}
