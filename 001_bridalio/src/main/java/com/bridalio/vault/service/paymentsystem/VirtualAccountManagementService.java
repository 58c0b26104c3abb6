package com.bridalio.vault.service.paymentsystem;

/**
 * Balance changes of virtual money accounts; its *Balance methods are retried on lock failures by
 * {@link com.bridalio.vault.util.MethodExecutionRetryAspect}. The program has no implementation of it.
 */
public interface VirtualAccountManagementService {
}
