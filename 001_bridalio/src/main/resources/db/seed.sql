-- Seed rows of an empty database (one whose CONFIGURATION table is empty), all or nothing.
-- Licences are not granted: general.ypsActivated and general.yqsActivated are false.
DO $$
BEGIN
IF NOT EXISTS (SELECT 1 FROM CONFIGURATION) THEN

INSERT INTO API_USER_ROLE (ID, ROLE) VALUES
    (1, 'ROLE_API_ADMIN'),
    (2, 'ROLE_API_MERCHANT'),
    (3, 'ROLE_API_CASHDESK');

INSERT INTO SPM_MAINTAINER (ID, USER_TYPE) VALUES
    (1, 'ADMINISTRATOR_LEVEL_1'),
    (2, 'ADMINISTRATOR_LEVEL_2'),
    (3, 'ADMINISTRATOR_LEVEL_3'),
    (4, 'OFFLINE_SPM_OPERATOR');

INSERT INTO QUOTA_IDENTIFIER (ID, GUID, NAME, GROUP_NAME, STATUS) VALUES
    (1, 'ALL_PAGES', 'ALL_PAGES', NULL, 'ENABLED'),
    (2, 'PRINT', 'PRINT', 'OPERATION', 'ENABLED'),
    (3, 'COPY', 'COPY', 'OPERATION', 'ENABLED'),
    (4, 'COLOR', 'COLOR', 'COLOR', 'ENABLED'),
    (5, 'BW', 'BW', 'COLOR', 'ENABLED');

INSERT INTO EMAIL_TEMPLATE (ID, SENDER, SUBJECT, BODY) VALUES
    (1, 'bridalio@localhost', 'Balance status',
        '<p>Dear ${customerUsername},</p><p>the balance of your account ${accountName} is ${balance} ${currency}.</p>'),
    (2, 'bridalio@localhost', 'Transaction',
        '<p>Dear ${customerUsername},</p><p>${merchantName} charged ${amount} ${currency} (${description}): ${personalAmount} from the personal account, ${virtualAmount} from the virtual account.</p>'),
    (3, 'bridalio@localhost', 'Account statement',
        '<p>Dear ${customerUsername},</p><p>your balance changed from ${initialBalance} to ${finalBalance} ${currency}: increases ${increasesAmount}, decreases ${decreasesAmount}.</p>'),
    (4, 'bridalio@localhost', 'Transaction history',
        '<p>The balances changed from ${initialBalance} to ${finalBalance} ${currency}: increases ${increasesAmount}, decreases ${decreasesAmount}.</p>'),
    (5, 'bridalio@localhost', 'Quota threshold exceeded',
        '<p>${username} has exceeded the threshold ${quotaThreshold} of the quota ${quotaName}; ${quotaRemaining} remains.</p>'),
    (6, 'bridalio@localhost', 'Quota threshold exceeded',
        '<p>Dear ${quotaOwnerName},</p><p>${username} has exceeded the threshold ${quotaThreshold} of your quota ${quotaName}; ${quotaRemaining} remains.</p>');

INSERT INTO SCHEDULING_PERIOD (ID, DISCRIMINATOR, DAY_OF_MONTH) VALUES
    (1, 'PaymentMonthlySchedulingPeriod', 1),
    (2, 'PaymentMonthlySchedulingPeriod', 1);

INSERT INTO NOTIFICATION (ID, DISCRIMINATOR, EMAIL_TEMPLATE_ID, ENABLED, LOCALE, RECIPIENT, ADMINISTRATION_EMAIL, BALANCE_LIMIT, SCHEDULING_PERIOD_ID, LAST_SENT_DATE) VALUES
    (1, 'BALANCE_STATUS', 1, FALSE, 'en', 'OWNER', '', 10, NULL, NULL),
    (2, 'TRANSACTION', 2, FALSE, 'en', 'OWNER', '', NULL, NULL, NULL),
    (3, 'ACCOUNT_STATEMENT', 3, FALSE, 'en', 'OWNER', '', NULL, 1, now()),
    (4, 'TRANSACTION_HISTORY', 4, FALSE, 'en', 'ADMIN', '', NULL, 2, now()),
    (5, 'QUOTA_THRESHOLD', 5, FALSE, 'en', 'ADMIN', '', NULL, NULL, NULL),
    (6, 'QUOTA_THRESHOLD_OWNER', 6, FALSE, 'en', 'OWNER', '', NULL, NULL, NULL);

INSERT INTO QUOTA_NOTIFICATION (ID, DISCRIMINATOR, ENABLED, ADMINISTRATOR_EMAIL, SENDER, SUBJECT, BODY) VALUES
    (1, 'QUOTA_RESET', FALSE, '', 'bridalio@localhost', 'Quota reset',
        '<p>The quota ${name} (${identifiers}) with the limit ${limit} has been reset.</p>');

-- the default entitlement: users without an entitlement of their own fall back to it
INSERT INTO ENTITLEMENT (DISCRIMINATOR, GUID, SUMMARY) VALUES ('NONE', gen_random_uuid(), 'Default');
INSERT INTO ENTITLEMENT_MAPPING (ID, PRIORITY, TARGET_TYPE, TYPE, VALUE, ENTITLEMENT_ID)
    SELECT 1, 100, 'PERSONAL', 'GROUP', '*', GUID FROM ENTITLEMENT;

-- the entity ids above were given here; generated ids continue after them
PERFORM setval('QUOTA_IDENTIFIER_SEQUENCE', 5);
PERFORM setval('EMAIL_TEMPLATE_SEQUENCE', 6);
PERFORM setval('SCHEDULING_PERIOD_SEQUENCE', 2);
PERFORM setval('NOTIFICATION_SEQUENCE', 6);
PERFORM setval('QUOTA_NOTIFICATION_SEQUENCE', 1);
PERFORM setval('ENTITLEMENT_MAPPING_SEQUENCE', 1);

INSERT INTO CONFIGURATION (NAME, VALUE) VALUES
    ('template:withdrawalReceipt', '<h2>${cashDesk}</h2><p>Withdrawal ${receiptId}, ${date}</p><p>Customer: ${customerName}</p><p>Amount: ${amount}<br>Rounding: ${rounding}<br>Paid out: ${actualWithdrawnAmount}</p><p>Operator: ${operatorName}</p>'),
    ('template:depositReceipt', '<h2>${cashDesk}</h2><p>Deposit ${receiptId}, ${date}</p><p>Customer: ${customerName}</p><p>Amount: ${amount}</p><p>Operator: ${operatorName}</p>'),
    ('template:refundReceipt', '<h2>${cashDesk}</h2><p>Refund ${receiptId}, ${date}</p><p>Customer: ${customerName}</p><p>${claim}: ${amount}<br>Reason: ${reason}</p><p>Operator: ${operatorName}</p>'),
    ('cashDesk.smallestWithdrawableAmount', '0.01'),
    ('cashDesk.roundingType', 'ARITHMETIC'),
    ('cashDesk.fractionDigits', '2'),
    ('cashDesk.allowNegativeCashDeskBalance', 'false'),
    ('refund.allowedTimeForRefundValue', '30'),
    ('refund.allowedTimeForRefundType', 'DAYS'),
    ('refund.numberOfAllowedRefunds', 'MANY'),
    ('moneyAccount.initialBalance', '0'),
    ('moneyAccount.maximumBalance', '1000000'),
    ('spm.managementPort', '5023'),
    ('spm.managementSslPort', '5025'),
    ('spm.mainPort', '5024'),
    ('spm.mainSslPort', '5026'),
    ('spm.sslEnabled', 'false'),
    ('spm.preferredLanguage', 'en'),
    ('general.vat', '0'),
    ('general.currency', 'EUR'),
    ('general.transactionOverdrawStrategy', 'DENY_OVERDRAW'),
    ('general.ypsActivated', 'false'),
    ('general.yqsActivated', 'false'),
    ('general.onDemandPaymentAccountCreation', 'true'),
    ('general.license', ''),
    ('reservation.expirationIntervalInHours', '24'),
    ('openDeposit.expirationIntervalInDays', '7'),
    ('safeqAuthentication.adminGroupId', '1'),
    ('safeqAuthentication.cashDeskOperatorGroupId', '2'),
    ('safeqAuthentication.userGroupId', '3'),
    ('mail.transport.protocol', 'smtp'),
    ('mail.server.host', 'localhost'),
    ('mail.server.port', '25'),
    ('mail.server.auth', 'false'),
    ('mail.server.auth.user', ''),
    ('mail.server.auth.password', ''),
    ('mail.smtp.starttls.enable', 'false'),
    ('mail.smtp.quitwait.enable', 'false'),
    ('mail.smtp.enabled', 'false'),
    ('external.provider.name', ''),
    ('external.provider.iconUrl', ''),
    ('apiUser.maxInvalidLogins', '5'),
    ('voucher.codeLength', '10');

END IF;
END
$$;
