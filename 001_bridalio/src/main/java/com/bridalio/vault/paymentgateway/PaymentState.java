package com.bridalio.vault.paymentgateway;

/**
 * The {@code Payment} state.
 *
 * <p>
 * Each {@code Payment} shall be in exactly one of the following states at any time.
 * After a {@code Payment} is prepared, its initial state shall be {@code NEW}. When
 * the {@code Payment} is paid by the user, the state may be {@code SUCCESSFUL}, {@code FAILED}
 * or {@code PENDING}. If the user cancels the {@code Payment} or it expires, it may also
 * be in the {@code CANCELLED} or {@code EXPIRED} states. If the payment gateway knows nothing about
 * the {@code Payment} the state shall be {@code UNKNOWN}.
 */
public enum PaymentState {
    /**
     * The {@code Payment} is not known to the payment gateway.
     */
    UNKNOWN,

    /**
     * The {@code Payment} has just been prepared.
     */
    NEW,

    /**
     * The {@code Payment} is pending.
     */
    PENDING,

    /**
     * The {@code Payment} has been declined by payment gateway.
     */
    DECLINED,

    /**
     * The {@code Payment} has failed. Typically if the
     * user tried to pay with insufficient/expired/invalid card.
     */
    FAILED,

    /**
     * The {@code Payment} has been canceled by the user.
     */
    CANCELLED,

    /**
     * The {@code Payment} has expired on payment gateway.
     */
    EXPIRED,

    /**
     * The {@code Payment} has been paid successfully.
     */
    SUCCESSFUL
}
