/*
 * A persistent voucher with a code, an amount, an optional expiration and a state. The
 * package-private factory creates it as NEW with a UTC last-update time, and package-private
 * methods move the state. Redemption details come from the linked redemption event, not from the
 * state.
 */
package com.bridalio.vault.voucher;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.LastUpdateDate;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/*
Redeemed event contains information about redemption - customer and date of redemption.
 */
@Entity
public class Voucher extends LastUpdateDate {

    @Id
    @GeneratedValue(generator = "VOUCHER_SEQUENCE")
    @SequenceGenerator(name = "VOUCHER_SEQUENCE", sequenceName = "VOUCHER_SEQUENCE")
    private Long id;

    @Column(name = "CODE")
    private String code;

    @Column(name = "AMOUNT")
    private BigDecimal amount;

    /**
     * Stored through the Jadira Joda type, with the database side in the JVM's zone and the Java
     * side in UTC.
     */
    @Column(name = "EXPIRATION_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime",
            parameters = { @Parameter(name = "databaseZone", value="jvm"),
                    @Parameter(name = "javaZone", value="UTC")
            }
    )
    private DateTime expirationDate;

    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private VoucherState state;

    /**
     * The inverse side of a one-to-one owned by the event's voucher field; null until a redemption
     * event exists.
     */
    @OneToOne(mappedBy = "voucher")
    private VoucherRedemptionEvent depositEvent;

    static Voucher of(String code, BigDecimal amount, DateTime expirationDate) {
        final Voucher voucher = new Voucher();
        voucher.code = code;
        voucher.amount = amount;
        voucher.expirationDate = expirationDate;
        voucher.state = VoucherState.NEW;
        voucher.setLastUpdate(DateUtil.nowUtc());

        return voucher;
    }

    /**
     * Each transition overwrites the state without looking at the current one.
     */
    void redeem() {
        state = VoucherState.REDEEMED;
    }

    void expire() {
        state = VoucherState.EXPIRED;
    }

    void remove() {
        state = VoucherState.REMOVED;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    public VoucherState getState() {
        return state;
    }

    /**
     * Here redeemed means that a linked event exists, whatever the state field says; otherwise
     * this returns null.
     */
    public DateTime getRedemptionDate() {
        return isRedeemed() ? depositEvent.getDate() : null;
    }

    public Customer getRedemptionCustomer() {
        return isRedeemed() ? depositEvent.getCustomer() : null;
    }

    /**
     * Delegates to the current state, passing whether an event exists and whether the expiration
     * has passed.
     */
    public VoucherState getPreviousState() {
        return state.getPreviousState(isRedeemed(), isExpired());
    }

    private boolean isRedeemed() {
        return depositEvent != null;
    }

    /**
     * A null expiration never counts as expired; otherwise the expiration is compared with the
     * current time.
     */
    private boolean isExpired() {
        return expirationDate != null && expirationDate.isBeforeNow();
    }
}
