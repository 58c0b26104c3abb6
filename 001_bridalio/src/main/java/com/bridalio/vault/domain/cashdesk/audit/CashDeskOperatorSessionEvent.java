/*
 * Stores one session event of a cash desk operator in its own table, outside the cash desk event
 * hierarchy. It records which operator, when, and which SessionEventType happened. It is a plain
 * entity with a getter and setter for every field, and its id comes from the
 * CASH_DESK_OP_SESSION_EVT_SEQ sequence when the row is persisted.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.SessionEventType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "CASH_DESK_OPERATOR_SESSION_EVT")
public class CashDeskOperatorSessionEvent {

	/**
	 * The id stays null until the entity is persisted and the sequence generator assigns it.
	 */
	@Id
	@GeneratedValue(generator = "CASH_DESK_OP_SESSION_EVT_SEQ")
	@SequenceGenerator(name = "CASH_DESK_OP_SESSION_EVT_SEQ", sequenceName = "CASH_DESK_OP_SESSION_EVT_SEQ")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "OPERATOR_ID")
	private CashDeskOperator operator;

	/**
	 * The Jadira user type maps the Joda DateTime with databaseZone set to the JVM default zone
	 * and javaZone set to UTC, so loaded values are expressed in UTC.
	 */
	@Column(name = "CREATED_DATE")
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = { @Parameter(name = "databaseZone", value = "jvm"),
			@Parameter(name = "javaZone", value = "UTC") })
	private DateTime date;

	@Enumerated(EnumType.STRING)
	private SessionEventType type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CashDeskOperator getOperator() {
		return operator;
	}

	public void setOperator(CashDeskOperator operator) {
		this.operator = operator;
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public SessionEventType getType() {
		return type;
	}

	public void setType(SessionEventType type) {
		this.type = type;
	}
}
