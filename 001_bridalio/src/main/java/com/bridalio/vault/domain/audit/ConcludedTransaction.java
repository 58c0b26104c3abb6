/*
 * Read-only view of a finished transaction: its date, customer, merchant account, transaction ID
 * and description, plus the amount, the tax and separate personal and virtual amounts.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public interface ConcludedTransaction {
    
    public Long getId();

    public DateTime getDate();
    
    public BigDecimal getPersonalAmount();
    
    public BigDecimal getVirtualAmount();
    
    public Customer getCustomer();
    
    public ApiUser getMerchantAccount();
    
    public String getTransactionId();

    public String getDescription();

    public BigDecimal getAmount();

    public BigDecimal getTax();
}
