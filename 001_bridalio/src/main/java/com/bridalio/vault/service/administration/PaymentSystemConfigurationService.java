package com.bridalio.vault.service.administration;

import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.notification.SMTPConfiguration;
import com.bridalio.vault.service.transaction.NumberOfRefunds;

import java.math.BigDecimal;

public interface PaymentSystemConfigurationService {
    void updateConfiguration(int retentionPeriod, BigDecimal maximumTransactionAmount, BigDecimal dailyLimit, BigDecimal monthlyLimit,
                             NumberOfRefunds numberOfRefunds, Integer refundPeriod, RefundPeriodUnitType refundPeriodUnitType,
                             TransactionOverdrawStrategy overdrawStrategy, Long organizationAccountId, int retryCount, int retryDelay);

    SMTPConfiguration getSmtpConfiguration();

    void updateSmtpConfiguration(String host, String port, String username, boolean startTlsEnabled, String fromAddress, String fromAddressAlias,
                                 boolean authEnabled, boolean sslEnabled, boolean debugMode);

    void updateExternalPaymentProviderConfiguration(String externalPaymentProviderApiUrl, String externalPaymentProviderApiKey);
}
