/*
 * Exposes a change to a virtual balance and the balance after it.
 */
package com.bridalio.vault.domain.audit;

import java.math.BigDecimal;

public interface VirtualBalanceChangeEvent {

    BigDecimal getVirtualAmount();

    BigDecimal getFinalVirtualBalance();

}
