/*
 * Persists one reserved amount against one counter, tagged with the reservation and request IDs it
 * belongs to. Several records can share a reservation ID; they are linked by that string value
 * alone, with no mapped relation.
 */
package com.bridalio.vault.engine.quota;

import java.math.BigInteger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Represents a unit of reservation, i.e. a particular amount of a particular counter.
 */
@Entity
@Table(name = "QUOTA_RESERVATION_RECORD")
class ReservationRecord {

    /**
     * Assigned from the QUOTA_RESERVATION_RECORD_SEQ sequence on persist; of leaves it null, so
     * getId returns null until then.
     */
    @Id
    @GeneratedValue(generator = "QUOTA_RESERVATION_RECORD_SEQ")
    @SequenceGenerator(name = "QUOTA_RESERVATION_RECORD_SEQ", sequenceName = "QUOTA_RESERVATION_RECORD_SEQ")
    private Long id;

    @Column(name = "RESERVATION_ID")
    private String reservationId;

    @Column(name = "REQUEST_ID")
    private String requestId;

    @Column(name = "COUNTER_GUID")
    private String counterGuid;

    @Column(name = "RESERVED_VALUE")
    private BigInteger reservedValue;

    /**
     * Copies the four values as given, with no checks.
     */
    static ReservationRecord of(String reservationId, String requestId, String counterGuid, BigInteger reservedValue) {
        ReservationRecord record = new ReservationRecord();
        record.reservationId = reservationId;
        record.requestId = requestId;
        record.reservedValue = reservedValue;
        record.counterGuid = counterGuid;
        return record;
    }

    Long getId() {
        return id;
    }

    String getReservationId() {
        return reservationId;
    }

    String getRequestId() {
        return requestId;
    }

    String getCounterGuid() {
        return counterGuid;
    }

    BigInteger getReservedValue() {
        return reservedValue;
    }
}
