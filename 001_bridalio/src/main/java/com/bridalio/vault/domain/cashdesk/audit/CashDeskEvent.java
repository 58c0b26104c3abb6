/*
 * Abstract base entity for events tied to one cash desk, extending the general audit event. Each
 * subclass picks its row kind through a discriminator value and must supply getAmount.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public abstract class CashDeskEvent extends AuditEvent {

	@ManyToOne
	@JoinColumn(name = "CASH_DESK_ID")
	private CashDesk cashDesk;

	/**
	 * This field is read-only from the DISCRIMINATOR column and has no setter, so it is null on a
	 * new object until that object is loaded from the database.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CashDeskEventType operationType;

	public CashDesk getCashDesk() {
		return cashDesk;
	}

	public void setCashDesk(CashDesk cashDesk) {
		this.cashDesk = cashDesk;
	}

	public CashDeskEventType getOperationType() {
		return operationType;
	}

	public abstract BigDecimal getAmount();

}
