/*
 * Holds the data of one recharge receipt: its number, when the charge happened, the credit before
 * it, the amount added and the user.
 */
package com.bridalio.spm.domain;

import java.math.BigDecimal;
import java.util.Date;

public class Receipt {

    /**
     * A primitive long, so an unset number reads as 0.
     */
    private long receiptNo;
    private Date chargeTimestamp;
    private BigDecimal oldCredit;
    private BigDecimal recharged;
    private String username;

    /**
     * Stores the given references as they are, with no checks; the Date is a mutable object that
     * the caller may still change.
     */
    public static Receipt of(long receiptNo, Date chargeTimestamp, BigDecimal oldCredit, BigDecimal recharged, String username) {
        Receipt receipt = new Receipt();
        receipt.setReceiptNo(receiptNo);
        receipt.setChargeTimestamp(chargeTimestamp);
        receipt.setOldCredit(oldCredit);
        receipt.setRecharged(recharged);
        receipt.setUsername(username);
        return receipt;
    }

    public long getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(long receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Date getChargeTimestamp() {
        return chargeTimestamp;
    }

    public void setChargeTimestamp(Date chargeTimestamp) {
        this.chargeTimestamp = chargeTimestamp;
    }

    public BigDecimal getOldCredit() {
        return oldCredit;
    }

    public void setOldCredit(BigDecimal oldCredit) {
        this.oldCredit = oldCredit;
    }

    public BigDecimal getRecharged() {
        return recharged;
    }

    public void setRecharged(BigDecimal recharged) {
        this.recharged = recharged;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
