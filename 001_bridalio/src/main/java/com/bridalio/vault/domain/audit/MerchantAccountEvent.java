/*
 * Marks events tied to a merchant account, which is an ApiUser.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.apiuser.ApiUser;

public interface MerchantAccountEvent {
    
    public ApiUser getMerchantAccount();
    
}
