/*
 * Exposes the personal-account share of an audit event's money movement.
 */
package com.bridalio.vault.domain.audit;

import java.math.BigDecimal;

public interface PersonalBalanceChangeEvent {

    BigDecimal getPersonalAmount();

}
