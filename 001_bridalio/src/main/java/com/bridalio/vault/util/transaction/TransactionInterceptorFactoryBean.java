/*
 * A Spring factory that builds a transaction interceptor applying one timeout to every intercepted
 * method through the given manager. Each getObject call builds a new rule-based attribute, maps it
 * under a match-all name pattern and wraps that source with the manager in a new interceptor.
 */
package com.bridalio.vault.util.transaction;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class TransactionInterceptorFactoryBean implements FactoryBean<TransactionInterceptor> {
    private int timeout;
    private PlatformTransactionManager transactionManager;

    public TransactionInterceptorFactoryBean(PlatformTransactionManager transactionManager, int timeout) {
        this.transactionManager = transactionManager;
        this.timeout = timeout;
    }

    @Override
    public TransactionInterceptor getObject() throws Exception {
        final RuleBasedTransactionAttribute attribute = new RuleBasedTransactionAttribute();
        // The timeout is in seconds, as Spring's transaction definition counts it. All other
        // settings keep the RuleBasedTransactionAttribute defaults, such as REQUIRED propagation.
        attribute.setTimeout(timeout);

        final ManagedMap<String, TransactionAttribute> transactionAttributeMap = new ManagedMap<>(1);
        // The "*" pattern matches any method name, so every method gets this same attribute.
        transactionAttributeMap.put("*", attribute);

        NameMatchTransactionAttributeSource transactionAttributeSource = new NameMatchTransactionAttributeSource();
        transactionAttributeSource.setNameMap(transactionAttributeMap);
        return new TransactionInterceptor(transactionManager, transactionAttributeSource);
    }

    @Override
    public Class<?> getObjectType() {
        return TransactionInterceptor.class;
    }

    @Override
    public boolean isSingleton() {
        // Returning false makes the container call getObject for each request, so each consumer
        // gets its own interceptor.
        return false;
    }
}
