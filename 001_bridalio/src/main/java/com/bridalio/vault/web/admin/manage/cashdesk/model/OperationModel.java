/*
 * Turns a CashDeskEvent into a fixed row of id, date, signed amount and localized description, all
 * computed once in the constructor. Events that lower the money box balance get a negated amount.
 * Each event type gets its own translated message, with the amount formatted by the supplied
 * ConversionService. toOperationModel wraps the constructor as a Guava Function for mapping event
 * sequences.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.model;

import com.google.common.base.Function;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.audit.InitialMoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxWithdrawalEvent;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.core.convert.ConversionService;
import org.springframework.util.Assert;

public class OperationModel {
  private Long id;
  private DateTime date;
  private BigDecimal amount;
  private String description;

  private ConversionService conversionService;

  public OperationModel(CashDeskEvent event, ConversionService conversionService) {
    Assert.notNull(event, "'event' cannot be null");
    // The conversion service must be stored before constructDescription runs, because format uses
    // it.
    this.conversionService = conversionService;
    this.id = event.getId();
    this.date = event.getDate();
    // Withdrawals, refunds and money box withdrawals become negative. For example, a
    // CashDeskWithdrawalEvent of 50.00 stores -50.00, while a deposit of 50.00 stays 50.00.
    this.amount = moneyBoxBalanceDecreased(event) ? event.getAmount().negate() : event.getAmount();
    this.description = constructDescription(event);
  }

  /**
   * Utility method for constructing sequence of operation models.
   * @param conversionService used conversion service
   * @return constructed function
   */
  public static Function<CashDeskEvent, OperationModel> toOperationModel(final ConversionService conversionService) {
    // The service is checked here, once, rather than per event. The constructor itself does not
    // check it.
    Assert.notNull(conversionService, "'conversionService' cannot be null");
    // Each apply builds a new OperationModel that shares the captured conversion service.
    return new Function<CashDeskEvent, OperationModel>() {
      @Override
      public OperationModel apply(CashDeskEvent event) {
        return new OperationModel(event, conversionService);
      }
    };
  }

  public Long getId() {
    return id;
  }

  public DateTime getDate() {
    return date;
  }

  public BigDecimal getAmount() {
    return amount;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Only these three event types count as a decrease. Every other type keeps its amount positive.
   */
  private boolean moneyBoxBalanceDecreased(CashDeskEvent event) {
    return event instanceof CashDeskWithdrawalEvent
        || event instanceof CashDeskRefundEvent
        || event instanceof MoneyBoxWithdrawalEvent;
  }

  /**
   * The branches are tested in order and the first match wins. InitialMoneyBoxDepositEvent is
   * checked before MoneyBoxDepositEvent, so an event matching it gets the initial-deposit text.
   * Customer events name the customer's personal money account; money box events name the cash
   * desk.
   */
  private String constructDescription(CashDeskEvent event) {
    if (event instanceof InitialMoneyBoxDepositEvent) {
      InitialMoneyBoxDepositEvent deposit = (InitialMoneyBoxDepositEvent) event;
      CashDesk cashDesk = deposit.getCashDesk();
      return L10n.tr("Initial deposit. Deposited {0} into cash desk {1}.", new Object[]{format(event.getAmount()), cashDesk.getName()});
    } else if (event instanceof CashDeskDepositEvent) {
      CashDeskDepositEvent deposit = (CashDeskDepositEvent) event;
      MoneyAccount moneyAccount = deposit.getCustomer().getPersonalMoneyAccount();
      deposit.getCustomer();
      return L10n.tr("Deposited {0} into account {1}", new Object[]{format(deposit.getAmount()), moneyAccount.getName()});
    } else if (event instanceof CashDeskWithdrawalEvent) {
      CashDeskWithdrawalEvent withdrawal = (CashDeskWithdrawalEvent) event;
      MoneyAccount moneyAccount = withdrawal.getCustomer().getPersonalMoneyAccount();
      withdrawal.getCustomer();
      return L10n.tr("Withdrawn {0} from account {1}", new Object[]{format(withdrawal.getAmount()), moneyAccount.getName()});
    } else if (event instanceof CashDeskRefundEvent) {
      CashDeskRefundEvent refund = (CashDeskRefundEvent) event;
      MoneyAccount moneyAccount = refund.getCustomer().getPersonalMoneyAccount();
      refund.getCustomer();
      return L10n.tr("Refunded {0} to account {1}", new Object[]{format(refund.getAmount()), moneyAccount.getName()});
    } else if (event instanceof MoneyBoxDepositEvent) {
      MoneyBoxDepositEvent deposit = (MoneyBoxDepositEvent) event;
      CashDesk cashDesk = deposit.getCashDesk();
      return L10n.tr("Deposited {0} into cash desk {1}", new Object[]{format(deposit.getAmount()), cashDesk.getName()});
    } else if (event instanceof MoneyBoxWithdrawalEvent) {
      MoneyBoxWithdrawalEvent withdrawal = (MoneyBoxWithdrawalEvent) event;
      CashDesk cashDesk = withdrawal.getCashDesk();
      return L10n.tr("Withdrawn {0} from cash desk {1}", new Object[]{format(withdrawal.getAmount()), cashDesk.getName()});
    }
    // An event of any unlisted type gets an empty description.
    return "";
  }

  /**
   * Formats the amount as text through the Spring ConversionService, so the format follows
   * whatever converters that service has registered.
   */
  private String format(BigDecimal amount) {
    return conversionService.convert(amount, String.class);
  }
}
