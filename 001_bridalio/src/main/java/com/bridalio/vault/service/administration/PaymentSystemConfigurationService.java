/*
 * Contract for changing payment system settings: account and transaction rules, SMTP mail
 * settings, and the external payment provider's name and icon.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.notification.SMTPConfiguration;
import com.bridalio.vault.service.transaction.NumberOfRefunds;

import java.math.BigDecimal;

public interface PaymentSystemConfigurationService {
    /**
     * Takes all general settings in one call; refund and cashdeskOperatorGroupId are boxed and so
     * can be null, unlike the int values. Reservation expiry is given in hours, open deposit
     * expiry in days.
     */
    void updateConfiguration(int fractionDigits, BigDecimal vat, BigDecimal initialAccountBalance, BigDecimal maximumAccountBalance,
                             NumberOfRefunds numberOfRefunds, Integer refund, RefundPeriodUnitType refundUnitType,
                             TransactionOverdrawStrategy overdrawStrategy, Long cashdeskOperatorGroupId, int reservationExpirationIntervalHours, int openDepositExpirationIntervalDays);

    SMTPConfiguration getSmtpConfiguration();

    /**
     * The server port is passed as a String, not a number.
     */
    void updateSmtpConfiguration(String transportProtocol, String serverAddress, String serverPort, boolean authentication, String serverUsername, String serverPassword,
                                 boolean startTLS, boolean quitWait, boolean smtpEnabled);

    void updateExternalPaymentProviderConfiguration(String name, String iconUrl);
}
