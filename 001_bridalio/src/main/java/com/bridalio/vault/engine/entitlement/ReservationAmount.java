/*
 * Describes the result of reserving an entitlement, either as a monetary amount or as a list of
 * quota reservations. The two static factories choose the subclass. Each subclass fixes its
 * EntitlementType in its constructor, so getType() tells a caller which subclass it holds and
 * which getter carries the reserved data. Quota reservations are QuotaReservationObject entries,
 * each pairing a list of QuotaIdentifierObject names with a BigInteger value.
 */
package com.bridalio.vault.engine.entitlement;

import com.bridalio.vault.entitlement.EntitlementType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

public class ReservationAmount {

	/**
	 * Set once by the constructor; the subclasses pass PAYMENT or QUOTA here.
	 */
	private EntitlementType type;

	public ReservationAmount(final EntitlementType type) {
		this.type = type;
	}

	public static ReservationAmount payment(final BigDecimal reservedAmount) {
		return new PaymentReservationResponse(reservedAmount);
	}
	
	public static ReservationAmount quota(final List<QuotaReservationObject> reservations) {
		return new QuotaReservationResponse(reservations);
	}

	public EntitlementType getType() {
		return type;
	}

	static class PaymentReservationResponse extends ReservationAmount {

		private BigDecimal reservedAmount;

		PaymentReservationResponse(final BigDecimal reservedAmount) {
			super(EntitlementType.PAYMENT);
			this.reservedAmount = reservedAmount;
		}

		public BigDecimal getReservedAmount() {
			return reservedAmount;
		}

	}
	
	static class QuotaReservationResponse extends ReservationAmount {

		private List<QuotaReservationObject> reservedQuotas = new LinkedList<>();

		QuotaReservationResponse(final List<QuotaReservationObject> reservations) {
			super(EntitlementType.QUOTA);
			// Replaces the initial empty LinkedList with the caller's list. The argument is kept
			// as given, including null, and later changes by the caller show through
			// getReservedQuotas.
			reservedQuotas = reservations;
		}

		public List<QuotaReservationObject> getReservedQuotas() {
			return reservedQuotas;
		}
	}
	
	public static class QuotaReservationObject {
		private List<QuotaIdentifierObject> identifiers;
		private BigInteger value;
		public QuotaReservationObject(List<QuotaIdentifierObject> identifiers, BigInteger value) {
			super();
			this.identifiers = identifiers;
			this.value = value;
		}
		public List<QuotaIdentifierObject> getIdentifiers() {
			return identifiers;
		}
		public BigInteger getValue() {
			return value;
		}
	}
	
	public static class QuotaIdentifierObject {
		private String name;
		public QuotaIdentifierObject(String name) {
			super();
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

}
