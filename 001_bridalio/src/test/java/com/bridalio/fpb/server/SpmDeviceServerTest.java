/*
 * Runs the whole program from its Spring root context and drives its device server over localhost
 * sockets, acting as a payment device through FramedProtocolBuffersClient. Each test builds its
 * own state through the private helpers. A device serial is registered by a first hello and then
 * authorized through SpmAdministrationService. A fresh customer is inserted into the database, and
 * user and recharging sessions are opened on the same connection before the scenario runs. Amounts
 * cross the wire through SpmBalanceService conversions, and finish messages are signed with an RSA
 * key read from disk. The static counter unique keeps serials, logins and ids distinct across
 * tests.
 */
package com.bridalio.fpb.server;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.client.FramedProtocolBuffersClient;
import com.bridalio.fpb.control.MessageRejected;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.device.authentication.DeviceAuthMethod;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationRequest;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationResponse;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationResult;
import com.bridalio.fpb.device.authentication.Hello;
import com.bridalio.fpb.device.authentication.HiThere;
import com.bridalio.fpb.device.authentication.TerminalType;
import com.bridalio.fpb.device.time.SyncMethod;
import com.bridalio.fpb.device.time.SyncRequest;
import com.bridalio.fpb.device.time.SyncResponse;
import com.bridalio.fpb.features.negotiation.GetProtocolRevisionNumberRequest;
import com.bridalio.fpb.features.negotiation.GetProtocolRevisionNumberResponse;
import com.bridalio.fpb.heartbeat.Heartbeat;
import com.bridalio.fpb.security.DefaultDigitalSignatureService;
import com.bridalio.fpb.security.DefaultDigitallySignedMessageBuilderService;
import com.bridalio.fpb.session_control.FinishUserSession;
import com.bridalio.fpb.session_control.StartUserSession;
import com.bridalio.fpb.session_control.UserSessionFinished;
import com.bridalio.fpb.session_control.UserSessionStarted;
import com.bridalio.fpb.session_control.UserSessionType;
import com.bridalio.fpb.shared.RechargingSummary;
import com.bridalio.fpb.spm.closure.ClosureResult;
import com.bridalio.fpb.spm.closure.PerformClosureRequest;
import com.bridalio.fpb.spm.closure.PerformClosureResponse;
import com.bridalio.fpb.spm.closure.UserType;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.HeldIncome;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstruction;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.Income;
import com.bridalio.fpb.spm.recharging.IncomeProcessingResult;
import com.bridalio.fpb.spm.recharging.IncomeResult;
import com.bridalio.fpb.spm.recharging.MoneyType;
import com.bridalio.fpb.spm.recharging.ProcessingInstruction;
import com.bridalio.fpb.spm.recharging.ProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsRequest;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsResponse;
import com.bridalio.fpb.spm.recharging.RechargingSessionResult;
import com.bridalio.fpb.spm.recharging.RechargingSessionStartedResponse;
import com.bridalio.fpb.spm.recharging.RefuseReason;
import com.bridalio.fpb.spm.recharging.SessionStartResult;
import com.bridalio.fpb.spm.recharging.StartRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.offline.OfflineIncomeResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineIncomeState;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncome;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncomeResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineRechargingSessionResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineRechargingSessionSummary;
import com.bridalio.fpb.system.information.ConnectionType;
import com.bridalio.fpb.system.information.UserConnectionInfoRequest;
import com.bridalio.fpb.system.information.UserConnectionInfoResponse;
import com.bridalio.fpb.user.configuration.UserSessionParameters;
import com.bridalio.fpb.user.configuration.UserSessionParametersConfirmation;
import com.bridalio.fpb.user.information.UserInfoRequest;
import com.bridalio.fpb.user.information.UserInfoResponse;
import com.bridalio.fpb.user_authentication.UserAuthenticationMethod;
import com.bridalio.fpb.user_authentication.UserAuthenticationRequest;
import com.bridalio.fpb.user_authentication.UserAuthenticationResponse;
import com.bridalio.fpb.user_authentication.UserAuthenticationResult;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.spm.services.SpmBalanceServiceImpl;
import com.bridalio.vault.dao.SpmDao;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.spm.SpmAdministrationService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;
import com.google.protobuf.Message;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Currency;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device server as the program's context starts it, driven over localhost by a device built on FramedProtocolBuffersClient.
 * Signed messages use the stand-in device's key (stubs/spm-device), the one recharging_1.crt verifies.
 */
public class SpmDeviceServerTest {

    private static final String PASSWORD = "secret";

    /**
     * Opened once per class in startProgram and closed in stopProgram, so every test talks to the
     * same running servers and database.
     */
    private static ClassPathXmlApplicationContext context;
    /**
     * Shared by every client and by the signer, so both encode and decode messages against the
     * same protocol set.
     */
    private static final FpbProtocolsContext protocols = new DefaultFpbProtocolsContext();
    /**
     * Converts BigDecimal amounts to and from the value-with-grade form that protocol messages
     * carry. Each test applies the same conversion in both directions, so round trips stay
     * consistent.
     */
    private static final SpmBalanceService values = new SpmBalanceServiceImpl();
    private static final DefaultDigitallySignedMessageBuilderService signer = new DefaultDigitallySignedMessageBuilderService();
    private static PrivateKey privateKey;
    private static int managementPort;
    private static int mainPort;
    /**
     * ISO 4217 numeric code of the configured currency. For example, a configured EUR gives 978.
     * Every Income, HeldIncome and summary sends this code.
     */
    private static int currency;
    /**
     * Seeded from the clock modulo 100,000,000, so values stay below nine digits at the start. It
     * is incremented by each helper that needs a new serial or login, so reruns against the same
     * database avoid earlier rows.
     */
    private static long unique = System.currentTimeMillis() % 100000000L;

    @BeforeClass
    public static void startProgram() throws Exception {
        context = new ClassPathXmlApplicationContext("spring/root-context.xml");
        ConfigurationService configuration = context.getBean(ConfigurationService.class);
        managementPort = configuration.getProperty(ConfigurationProperties.SPM_MANAGEMENT_PORT);
        mainPort = configuration.getProperty(ConfigurationProperties.SPM_MAIN_PORT);
        // The configured property is a currency code that Currency.getInstance resolves. Only its
        // numeric code is kept.
        currency = Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY)).getNumericCode();
        // Reads a PEM file relative to the working directory, so the test must run from a module
        // directory beside stubs.
        String pem = new String(Files.readAllBytes(Paths.get("../stubs/spm-device/src/main/resources/recharging_1.key")), StandardCharsets.US_ASCII);
        // Strips the BEGIN/END armor lines with the regex. The MIME decoder tolerates the
        // remaining line breaks, and the bytes are parsed as an unencrypted PKCS#8 RSA key.
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        // The signer needs both collaborators set before signed() is first called.
        signer.setFpbProtocolsContext(protocols);
        signer.setDigitalSignatureService(new DefaultDigitalSignatureService());
    }

    @AfterClass
    public static void stopProgram() {
        context.close();
    }

    @Test
    public void deviceAuthenticatesAndGetsTimeRevisionAndMainPort() throws IOException {
        FramedProtocolBuffersClient management = authorizedDevice(managementPort);
        // currentTimeMillis times 1000 gives a timestamp in microseconds. The test asserts only
        // that the echoed heartbeat carries a positive timestamp.
        assertTrue(call(management, Heartbeat.newBuilder().setTimestamp(System.currentTimeMillis() * 1000).build(), Heartbeat.class).getTimestamp() > 0);
        assertTrue(call(management, SyncRequest.newBuilder().setSynchronizationMethod(SyncMethod.GET_TIME).build(), SyncResponse.class).getTimestamp() > 0);
        // Asks whether the SPM recharging protocol is supported, and expects revision 1.
        GetProtocolRevisionNumberResponse revision = call(management, GetProtocolRevisionNumberRequest.newBuilder()
                .setProtocolId(Protocol.SPM_RECHARGING_VALUE).build(), GetProtocolRevisionNumberResponse.class);
        assertTrue(revision.getProtocolSupported());
        assertEquals(1, revision.getProtocolRevision());
        // The management connection reports which TCP port user sessions use. It must equal the
        // configured main port.
        assertEquals(mainPort, call(management, UserConnectionInfoRequest.newBuilder().setConnectionType(ConnectionType.CONNECTION_TCP).build(),
                UserConnectionInfoResponse.class).getPort());
        management.disconnect();
    }

    @Test
    public void userLogsInAndGetsUserInfo() throws IOException {
        String login = customer();
        FramedProtocolBuffersClient main = authorizedDevice(mainPort);
        long userSessionId = userSession(main, login);
        // Sets the session language before user info is read. The confirmation is only awaited,
        // not inspected.
        call(main, UserSessionParameters.newBuilder().setSessionId(userSessionId).setLanguage("en_US.UTF-8").build(), UserSessionParametersConfirmation.class);
        UserInfoResponse userInfo = call(main, UserInfoRequest.newBuilder().setSessionId(userSessionId).build(), UserInfoResponse.class);
        assertEquals(login, userInfo.getLoginName());
        // customer() creates the account with BigDecimal.ZERO, so the reported credit must have
        // signum 0.
        assertEquals(0, values.convertFromValueWithGrade(userInfo.getCredit().getCredit()).signum());
        call(main, FinishUserSession.newBuilder().setSessionId(userSessionId).build(), UserSessionFinished.class);
        main.disconnect();
    }

    @Test
    public void loginThatFailsAfterTheProviderLeavesTheSessionUnauthenticated() throws IOException {
        FramedProtocolBuffersClient main = authorizedDevice(mainPort);
        long userSessionId = userSession(main, customer());
        // the session is assigned already, so the second login fails after its user was authenticated
        UserAuthenticationResponse second = call(main, UserAuthenticationRequest.newBuilder().setSessionId(userSessionId)
                .setMethod(UserAuthenticationMethod.LOGIN).setUsername(customer()).setPassword(PASSWORD).build(), UserAuthenticationResponse.class);
        // Once the second login has failed, the session no longer counts as logged in. A
        // UserInfoRequest on it is then refused with PERMISSION_DENIED instead of returning data.
        assertEquals(UserAuthenticationResult.AUTHENTICATION_FAILED, second.getAuthenticationResult());
        assertEquals(RejectReason.PERMISSION_DENIED, call(main, UserInfoRequest.newBuilder().setSessionId(userSessionId).build(),
                MessageRejected.class).getRejectReason());
        main.disconnect();
    }

    @Test
    public void rechargeRaisesBalanceByInsertedAmount() throws IOException {
        FramedProtocolBuffersClient main = authorizedDevice(mainPort);
        long rechargingSessionId = rechargingSession(main, userSession(main, customer()));
        // A coin of 2.50 is credited directly. The 10 note is held, and the server instructs
        // ACCEPT.
        assertEquals(IncomeProcessingResult.DONE, income(main, rechargingSessionId, 1, "2.50").getIncomeProcessingResult());
        assertEquals(ProcessingInstruction.ACCEPT, heldIncome(main, rechargingSessionId, 2, "10").getInstruction());
        // The device confirms that the held note was accepted. Only then is it part of the
        // session's total.
        call(main, HeldIncomeProcessingInstructionResult.newBuilder().setRechargingSessionId(rechargingSessionId).setSequenceId(2)
                .setInstructionResult(ProcessingInstructionResult.ACCEPT_OK).build(), IncomeResult.class);
        // The summary must match what was inserted: 2.50 + 10 = 12.50 over 2 items. It is signed,
        // because unsignedFinishIsRejected shows an unsigned finish is refused.
        call(main, signed(finish(rechargingSessionId, "12.50", 2)), FinishRechargingSessionResponse.class);
        // The receipt credit of the fresh zero-balance customer must now equal the total inserted.
        assertAmount("12.50", credit(main, rechargingSessionId));
        main.disconnect();
    }

    @Test
    public void offlineSessionDepositsLoggedIncomes() throws IOException {
        FramedProtocolBuffersClient management = authorizedDevice(managementPort);
        // Reuses the serial field that the management call just set, so both connections
        // authenticate as the same device.
        FramedProtocolBuffersClient main = authorizedDevice(mainPort, serial);
        long rechargingSessionId = rechargingSession(main, userSession(main, customer()));
        // The offline log goes over the management connection while the session itself lives on
        // the main one. It reports a 20 note already processed and accepted.
        OfflineLogIncomeResult logged = call(management, OfflineLogIncome.newBuilder().setRechargingSessionId(rechargingSessionId)
                .setTimestamp(System.currentTimeMillis() * 1000).setState(OfflineIncomeState.PROCESSED).setSequenceId(1).setType(MoneyType.NOTE)
                .setCurrencyIsoCode(currency).setValue(values.convertToValueWithGrade(new BigDecimal("20")))
                .setInstructionResult(OfflineProcessingInstructionResult.ACCEPT_OK).build(), OfflineLogIncomeResult.class);
        assertEquals(OfflineIncomeResult.ACCEPTED, logged.getResult());
        // A signed offline summary of 20 over 1 item with no incomplete entries. It must be
        // CONFIRMED before the credit reflects the logged income.
        FinishOfflineRechargingSessionResponse finished = call(management, signed(FinishOfflineRechargingSessionRequest.newBuilder()
                .setRechargingSummary(summary(rechargingSessionId, "20", 1)).setTimestamp(System.currentTimeMillis() * 1000)
                .setResult(OfflineRechargingSessionSummary.OK).setIncompleteCount(0).build()), FinishOfflineRechargingSessionResponse.class);
        assertEquals(OfflineRechargingSessionResult.CONFIRMED, finished.getResult());
        assertAmount("20", credit(main, rechargingSessionId));
        main.disconnect();
        management.disconnect();
    }

    @Test
    public void closureOfSpm() throws IOException {
        FramedProtocolBuffersClient main = authorizedDevice(mainPort);
        long rechargingSessionId = rechargingSession(main, userSession(main, customer()));
        // A single 5 coin. The closure's final balance checked below must therefore be exactly 5.
        income(main, rechargingSessionId, 1, "5");
        call(main, signed(finish(rechargingSessionId, "5", 1)), FinishRechargingSessionResponse.class);
        // The closure request carries only a user type. It runs on the same device connection
        // after the session has finished.
        assertEquals(ClosureResult.OK, call(main, PerformClosureRequest.newBuilder().setUserType(UserType.ADMINISTRATOR_LEVEL_1).build(),
                PerformClosureResponse.class).getResult());
        main.disconnect();
        // serial still holds this test's device, because JUnit makes a new instance per test
        // method and authorizedDevice set it above.
        final Long spmId = spmId(serial);
        // Runs inside a TransactionTemplate so getCurrentSession has a transaction-bound Hibernate
        // session. The HQL reads the recorded final balance of this device's closure.
        assertAmount("5", new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> (BigDecimal) context
                .getBean(SessionFactory.class).getCurrentSession().createQuery("select finalBalance from SpmClosure where spm.id = :spmId")
                .setLong("spmId", spmId).uniqueResult()));
    }

    @Test
    public void unknownSerialIsRegisteredButRefused() throws IOException {
        FramedProtocolBuffersClient client = connect(mainPort);
        // The new serial has never been authorized. The server records it but answers
        // AUTHENTICATION_FAILED.
        assertEquals(DeviceAuthenticationResult.AUTHENTICATION_FAILED, hello(client, "SPM-UNKNOWN-" + unique++).getAuthenticationResult());
        client.disconnect();
    }

    @Test
    public void messageBeforeAuthenticationIsRejected() throws IOException {
        FramedProtocolBuffersClient client = connect(mainPort);
        // No Hello or device authentication was sent, so starting a user session is refused with
        // PROTOCOL_NOT_ENABLED.
        MessageRejected rejected = call(client, StartUserSession.newBuilder().setSessionType(UserSessionType.SPM_SESSION).build(), MessageRejected.class);
        assertEquals(RejectReason.PROTOCOL_NOT_ENABLED, rejected.getRejectReason());
        client.disconnect();
    }

    @Test
    public void heldIncomeOverBalanceLimitIsRefused() throws IOException {
        ConfigurationService configuration = context.getBean(ConfigurationService.class);
        // The current maximum is saved first so the finally block can restore it for the other
        // tests that share the context.
        BigDecimal maximum = configuration.getProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE);
        configuration.updateProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE, new BigDecimal("15"));
        try {
            FramedProtocolBuffersClient main = authorizedDevice(mainPort);
            long rechargingSessionId = rechargingSession(main, userSession(main, customer()));
            // A 10 coin brings the balance to 10, leaving 15 - 10 = 5 of headroom under the
            // lowered limit.
            income(main, rechargingSessionId, 1, "10");
            // A held 10 note would make 20, over the limit of 15. The server refuses it with
            // OVER_LIMIT and reports 5 as the amount still allowed.
            HeldIncomeProcessingInstruction instruction = heldIncome(main, rechargingSessionId, 2, "10");
            assertEquals(ProcessingInstruction.REFUSE, instruction.getInstruction());
            assertEquals(RefuseReason.OVER_LIMIT, instruction.getRefuseReason());
            assertAmount("5", values.convertFromValueWithGrade(instruction.getLimits().getUpToLimit()));
            main.disconnect();
        } finally {
            configuration.updateProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE, maximum);
        }
    }

    @Test
    public void unsignedFinishIsRejected() throws IOException {
        FramedProtocolBuffersClient main = authorizedDevice(mainPort);
        long rechargingSessionId = rechargingSession(main, userSession(main, customer()));
        income(main, rechargingSessionId, 1, "1");
        // The same finish that other tests send through signed(), sent here without a signature,
        // draws a PERMISSION_DENIED rejection.
        assertEquals(RejectReason.PERMISSION_DENIED, call(main, finish(rechargingSessionId, "1", 1), MessageRejected.class).getRejectReason());
        main.disconnect();
    }

    /**
     * Set by authorizedDevice(int) and read afterwards by tests that need the device's id or a
     * second connection as the same device.
     */
    private String serial;

    /**
     * Makes a new serial and says hello once so the server records the device, then disconnects.
     * It grants authorization by the recorded id, then reconnects and asserts AUTHENTICATION_OK.
     * spmId can only find the serial after that first hello.
     */
    private FramedProtocolBuffersClient authorizedDevice(int port) throws IOException {
        serial = "SPM-TEST-" + unique++;
        FramedProtocolBuffersClient client = connect(port);
        hello(client, serial);
        client.disconnect();
        context.getBean(SpmAdministrationService.class).grantAuthorization(Collections.singletonList(spmId(serial)));
        return authorizedDevice(port, serial);
    }

    /**
     * Opens a connection, authenticates the given serial, and fails the test unless the result is
     * AUTHENTICATION_OK. The connection is returned open.
     */
    private FramedProtocolBuffersClient authorizedDevice(int port, String serial) throws IOException {
        FramedProtocolBuffersClient client = connect(port);
        assertEquals(DeviceAuthenticationResult.AUTHENTICATION_OK, hello(client, serial).getAuthenticationResult());
        return client;
    }

    /**
     * Runs the DAO lookup in a transaction and returns the id of the device row for the serial.
     */
    private Long spmId(final String serial) {
        return new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
                .execute(status -> context.getBean(SpmDao.class).getSpmBySerialNumber(serial).getId());
    }

    /**
     * A user of the internal user management with a customer account of balance 0.
     */
    private String customer() {
        // unique is used for the login and then, already incremented, for the row ids. For
        // example, unique 500 gives login spmuser500 and ids 501.
        String login = "spmuser" + unique++;
        // The password is hashed with the login as salt, matching how the server checks PASSWORD
        // at login.
        String password = context.getBean(ShaPasswordEncoder.class).encodePassword(PASSWORD, login);
        context.getBean(JdbcTemplate.class).update("insert into users (id, name, username, password) values (?, ?, ?, ?)",
                unique, login, login, password);
        // The customer id string is the same incremented unique value as the users row id. The
        // login is passed for several name fields, and the initial balance is zero.
        context.getBean(CustomerAdministrationService.class).createCustomer(String.valueOf(unique), login, login,
                CustomerState.ENABLED, BigDecimal.ZERO, null, login, Metadata.empty());
        return login;
    }

    private FramedProtocolBuffersClient connect(int port) throws IOException {
        return new FramedProtocolBuffersClient(protocols, new Socket("localhost", port), "test-device");
    }

    private DeviceAuthenticationResponse hello(FramedProtocolBuffersClient client, String serial) {
        // Hello advertises SERIAL authentication and must be answered by HiThere before the
        // authentication request is sent. The returned result tells whether the serial is
        // authorized.
        call(client, Hello.newBuilder().setTerminalType(TerminalType.SPM).addSupportedAuthMethods(DeviceAuthMethod.SERIAL)
                .setDeviceSerialNumber(serial).setDeviceFirmwareText("test").setDeviceMacAddress("02:00:00:00:00:02").build(), HiThere.class);
        return call(client, DeviceAuthenticationRequest.newBuilder().setDeviceSerialNumber(serial).build(), DeviceAuthenticationResponse.class);
    }

    private long userSession(FramedProtocolBuffersClient main, String login) {
        // Opens an SPM user session and logs in with PASSWORD. The test fails unless
        // authentication succeeds, so callers get a session id that is already logged in.
        long userSessionId = call(main, StartUserSession.newBuilder().setSessionType(UserSessionType.SPM_SESSION).build(),
                UserSessionStarted.class).getSessionId();
        UserAuthenticationResponse response = call(main, UserAuthenticationRequest.newBuilder().setSessionId(userSessionId)
                .setMethod(UserAuthenticationMethod.LOGIN).setUsername(login).setPassword(PASSWORD).build(), UserAuthenticationResponse.class);
        assertEquals(UserAuthenticationResult.AUTHENTICATION_OK, response.getAuthenticationResult());
        return userSessionId;
    }

    private long rechargingSession(FramedProtocolBuffersClient main, long userSessionId) {
        // The user session must be authenticated first. The test fails unless the result is
        // STARTED.
        RechargingSessionStartedResponse started = call(main, StartRechargingSessionRequest.newBuilder().setUserSessionId(userSessionId)
                .setCurrencyIsoCode(currency).build(), RechargingSessionStartedResponse.class);
        assertEquals(SessionStartResult.STARTED, started.getResult());
        return started.getRechargingSessionId();
    }

    private IncomeResult income(FramedProtocolBuffersClient main, long rechargingSessionId, int sequenceId, String value) {
        // A coin income is processed right away, while heldIncome sends a note that waits for a
        // processing instruction. sequenceId must be distinct per session, which is why tests use
        // 1 and 2.
        return call(main, Income.newBuilder().setRechargingSessionId(rechargingSessionId).setSequenceId(sequenceId).setType(MoneyType.COIN)
                .setCurrencyIsoCode(currency).setValue(values.convertToValueWithGrade(new BigDecimal(value))).build(), IncomeResult.class);
    }

    private HeldIncomeProcessingInstruction heldIncome(FramedProtocolBuffersClient main, long rechargingSessionId, int sequenceId, String value) {
        return call(main, HeldIncome.newBuilder().setRechargingSessionId(rechargingSessionId).setSequenceId(sequenceId).setType(MoneyType.NOTE)
                .setCurrencyIsoCode(currency).setValue(values.convertToValueWithGrade(new BigDecimal(value))).build(),
                HeldIncomeProcessingInstruction.class);
    }

    /**
     * The total and items are the caller's claim about the session. Tests pass the sum and count
     * of what they inserted.
     */
    private FinishRechargingSessionRequest finish(long rechargingSessionId, String total, int items) {
        return FinishRechargingSessionRequest.newBuilder().setRechargingSummary(summary(rechargingSessionId, total, items))
                .setResult(RechargingSessionResult.SESSION_OK).build();
    }

    private RechargingSummary summary(long rechargingSessionId, String total, int items) {
        return RechargingSummary.newBuilder().setRechargingSessionId(rechargingSessionId).setCurrencyIsoCode(currency)
                .setTotalValue(values.convertToValueWithGrade(new BigDecimal(total))).setTotalItems(items).build();
    }

    /**
     * Reads the customer's credit from the receipt fields of the given recharging session and
     * converts it back to BigDecimal.
     */
    private BigDecimal credit(FramedProtocolBuffersClient main, long rechargingSessionId) {
        ReceiptFieldsResponse receipt = call(main, ReceiptFieldsRequest.newBuilder().setRechargingSessionId(rechargingSessionId).build(),
                ReceiptFieldsResponse.class);
        return values.convertFromValueWithGrade(receipt.getCredit().getCredit());
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // Uses compareTo, so scale is ignored. "12.50" matches 12.5, where BigDecimal.equals would
        // not.
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    private Message signed(Message message) {
        // Wraps the message in a signed envelope using the key loaded in startProgram, and builds
        // the result.
        return signer.embedAndSign(message, privateKey, 1).build();
    }

    /**
     * Sends one request and reads one response of the expected type. Each exchange is paired in
     * order on the connection, so calls must not interleave on one client.
     */
    private static <T extends Message> T call(FramedProtocolBuffersClient client, Message request, Class<T> responseType) {
        client.sendRequest(request);
        return client.receiveResponse(responseType);
    }
}
