/*
 * Wraps every method of the payment transaction service and the quota engine, and the `*Balance`
 * methods of the virtual account service. When a call fails with a lock, transient data-access or
 * Hibernate exception, the aspect re-invokes the call. There are at most three attempts in total
 * and no delay between them; the last failure is rethrown. Highest precedence makes this advice
 * the outermost, so each retry passes again through any lower-precedence advice, such as a
 * transaction.
 */
package com.bridalio.vault.util;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.PessimisticLockException;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.dao.InvalidDataAccessResourceUsageException;
import org.springframework.dao.TransientDataAccessException;
import org.springframework.orm.hibernate4.HibernateSystemException;

@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE)
public class MethodExecutionRetryAspect {

    @Pointcut("execution(* com.bridalio.vault.service.paymentsystem.TransactionProcessingService.*(..))")
    public void aroundPaymentTransactionProcessingService() {
    }

    @Pointcut("execution(* com.bridalio.vault.service.paymentsystem.VirtualAccountManagementService.*Balance(..))")
    public void aroundVirtualAccountManagementService() {
    }

    @Pointcut("execution(* com.bridalio.vault.engine.quota.QuotaEngineService.*(..))")
    public void aroundQuotaEngineService() {
    }

    @Around("aroundPaymentTransactionProcessingService() || " +
            "aroundQuotaEngineService() || " +
            "aroundVirtualAccountManagementService()")
    public Object retryTransaction(ProceedingJoinPoint pjp) throws Throwable {
        // Counts retries, not attempts: values 0, 1 and 2 give three calls to `proceed` before the
        // exception escapes.
        int retryCount = 0;
        while (true) {
            try {
                return pjp.proceed();
            } catch (LockAcquisitionException
                    | PessimisticLockException
                    | TransientDataAccessException
                    | InvalidDataAccessResourceUsageException
                    | HibernateSystemException e) {
                if (retryCount < 2) {
                    retryCount++;
                    continue;
                }
                // Rethrows the third failure unchanged. Exceptions outside the caught list skip
                // the loop and propagate on the first attempt.
                throw e;
            }
        }
    }
}
