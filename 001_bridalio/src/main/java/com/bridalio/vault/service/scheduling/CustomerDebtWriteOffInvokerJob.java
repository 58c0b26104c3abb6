/*
 * Quartz job that settles one customer's debts and keeps rescheduling itself while debts remain.
 * The customer guid is the trigger key's name, so triggers for this job must be named with that
 * guid. After TransactionProcessingService.settleDebts runs, the customer is reloaded through
 * CustomerService. If any debts are left, the highest writeOffAttempt among them is passed to
 * SchedulingService.scheduleDebtWriteOff to plan the next run.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.web.util.Metadata;

import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

public class CustomerDebtWriteOffInvokerJob extends ApplicationContextAwareInvokerJob
{
    @Override
    protected void invoke(final ApplicationContext applicationContext, final JobExecutionContext context, final Metadata metadata)
    {
        final TransactionProcessingService transactionProcessingService = applicationContext.getBean(TransactionProcessingService.class);

        final String customerGuid = context.getTrigger().getKey().getName();

        transactionProcessingService.settleDebts(customerGuid, metadata);

        // This step runs after settlement, so the reloaded customer's debt list shows what is
        // still unpaid.
        scheduleNextWriteOff(applicationContext, customerGuid);
    }

    private void scheduleNextWriteOff(final ApplicationContext applicationContext, final String guid)
    {
        final Customer customer = applicationContext.getBean(CustomerService.class).findByGuid(guid);

        // With no debts left, no new trigger is scheduled and the chain of write-offs ends.
        if (!customer.getDebts().isEmpty())
        {
            int writeOffAttempt = getMaxWriteOffAttempt(customer);
            final SchedulingService schedulingService = applicationContext.getBean(SchedulingService.class);
            schedulingService.scheduleDebtWriteOff(customer, writeOffAttempt);
        }
    }

    private int getMaxWriteOffAttempt(Customer customer)
    {
        // The maximum starts at 0. For example, debts with attempts 1, 3 and 2 yield 3.
        int writeOffAttempt = 0;
        for (Debt debt : customer.getDebts())
        {
            writeOffAttempt = Math.max(writeOffAttempt, debt.getWriteOffAttempt());
        }

        return writeOffAttempt;
    }

}
