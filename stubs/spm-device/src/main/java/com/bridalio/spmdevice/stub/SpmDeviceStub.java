// Stand-in for an SPM (self-service payment machine) built on 001's FramedProtocolBuffersClient. It connects to the
// device server's management port, authenticates by serial, checks a protocol revision, heartbeat and time, asks for
// the main port, connects there, starts a user session, logs the user in (card, PIN, card and PIN, or login), starts a
// recharging session, inserts coins (income) and notes (held income), finishes the session signed with the key of
// recharging_1.crt, asks for the receipt fields and optionally performs a closure, printing each message it sends
// and gets. With -offline the incomes are reported after a disconnect as an offline session (log, signed finish).
// Start: java -jar stubs/spm-device/target/spm-device-1.0-SNAPSHOT.jar -port 5023 -serial SPM-1 -login user:secret
//        -coin 2 -note 10 [-host localhost] [-card UIN] [-pin PIN] [-activate user:password] [-currency EUR]
//        [-offline] [-closure]
package com.bridalio.spmdevice.stub;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.client.FramedProtocolBuffersClient;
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
import com.bridalio.fpb.server.DefaultFpbProtocolsContext;
import com.bridalio.fpb.server.FpbProtocolsContext;
import com.bridalio.fpb.session_control.FinishUserSession;
import com.bridalio.fpb.session_control.StartUserSession;
import com.bridalio.fpb.session_control.UserSessionFinished;
import com.bridalio.fpb.session_control.UserSessionStarted;
import com.bridalio.fpb.session_control.UserSessionType;
import com.bridalio.fpb.shared.RechargingSummary;
import com.bridalio.fpb.spm.closure.PerformClosureRequest;
import com.bridalio.fpb.spm.closure.PerformClosureResponse;
import com.bridalio.fpb.spm.closure.UserType;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.FinishRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.HeldIncome;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstruction;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.Income;
import com.bridalio.fpb.spm.recharging.IncomeResult;
import com.bridalio.fpb.spm.recharging.MoneyType;
import com.bridalio.fpb.spm.recharging.ProcessingInstruction;
import com.bridalio.fpb.spm.recharging.ProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsPreRechargingInfoRequest;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsPreRechargingInfoResponse;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsRequest;
import com.bridalio.fpb.spm.recharging.ReceiptFieldsResponse;
import com.bridalio.fpb.spm.recharging.RechargingSessionResult;
import com.bridalio.fpb.spm.recharging.RechargingSessionStartedResponse;
import com.bridalio.fpb.spm.recharging.SessionStartResult;
import com.bridalio.fpb.spm.recharging.StartRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.configuration.CashDescriptor;
import com.bridalio.fpb.spm.recharging.configuration.CashItemState;
import com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateRequest;
import com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateResponse;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionResponse;
import com.bridalio.fpb.spm.recharging.offline.OfflineIncomeState;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncome;
import com.bridalio.fpb.spm.recharging.offline.OfflineLogIncomeResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineProcessingInstructionResult;
import com.bridalio.fpb.spm.recharging.offline.OfflineRechargingSessionSummary;
import com.bridalio.fpb.system.information.ConnectionType;
import com.bridalio.fpb.system.information.UserConnectionInfoRequest;
import com.bridalio.fpb.system.information.UserConnectionInfoResponse;
import com.bridalio.fpb.user.configuration.GetUserSessionParametersRequest;
import com.bridalio.fpb.user.configuration.GetUserSessionParametersResponse;
import com.bridalio.fpb.user.configuration.LanguageSelectStatus;
import com.bridalio.fpb.user.configuration.UserSessionParameters;
import com.bridalio.fpb.user.configuration.UserSessionParametersConfirmation;
import com.bridalio.fpb.user.information.UserInfoRequest;
import com.bridalio.fpb.user.information.UserInfoResponse;
import com.bridalio.fpb.user_authentication.CardActivationMethod;
import com.bridalio.fpb.user_authentication.CardActivationRequest;
import com.bridalio.fpb.user_authentication.CardActivationResponse;
import com.bridalio.fpb.user_authentication.UserAuthenticationMethod;
import com.bridalio.fpb.user_authentication.UserAuthenticationRequest;
import com.bridalio.fpb.user_authentication.UserAuthenticationResponse;
import com.bridalio.fpb.user_authentication.UserAuthenticationResult;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.spm.services.SpmBalanceServiceImpl;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SpmDeviceStub {

    private final Map<String, List<String>> options;
    private final FpbProtocolsContext protocols = new DefaultFpbProtocolsContext();
    private final SpmBalanceService values = new SpmBalanceServiceImpl();
    private final DefaultDigitallySignedMessageBuilderService signer = new DefaultDigitallySignedMessageBuilderService();
    private final PrivateKey privateKey;
    private int sequenceId = 1;

    public SpmDeviceStub(Map<String, List<String>> options) throws IOException, GeneralSecurityException {
        this.options = options;
        signer.setFpbProtocolsContext(protocols);
        signer.setDigitalSignatureService(new DefaultDigitalSignatureService());
        privateKey = loadPrivateKey();
    }

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        Map<String, List<String>> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            String name = args[i].replaceFirst("^-+", "");
            boolean flag = name.equals("offline") || name.equals("closure");
            options.computeIfAbsent(name, k -> new ArrayList<>()).add(flag ? "true" : args[++i]);
        }
        try {
            new SpmDeviceStub(options).run();
        } catch (IllegalStateException e) {
            System.out.println("FAILED: " + e.getMessage());
            System.exit(1);
        }
    }

    private void run() throws IOException {
        String host = option("host", "localhost");
        String serial = option("serial", null);
        int currency = Currency.getInstance(option("currency", "EUR")).getNumericCode();

        FramedProtocolBuffersClient management = connect(host, Integer.parseInt(option("port", null)), serial);
        call(management, GetProtocolRevisionNumberRequest.newBuilder().setProtocolId(Protocol.SPM_RECHARGING_VALUE).build(),
                GetProtocolRevisionNumberResponse.class);
        call(management, Heartbeat.newBuilder().setTimestamp(System.currentTimeMillis() * 1000).build(), Heartbeat.class);
        call(management, SyncRequest.newBuilder().setSynchronizationMethod(SyncMethod.GET_TIME).build(), SyncResponse.class);
        int mainPort = call(management, UserConnectionInfoRequest.newBuilder().setConnectionType(ConnectionType.CONNECTION_TCP).build(),
                UserConnectionInfoResponse.class).getPort();

        FramedProtocolBuffersClient main = connect(host, mainPort, serial);
        long userSessionId = call(main, StartUserSession.newBuilder().setSessionType(UserSessionType.SPM_SESSION).build(),
                UserSessionStarted.class).getSessionId();
        call(main, GetUserSessionParametersRequest.newBuilder().setSessionId(userSessionId).build(), GetUserSessionParametersResponse.class);
        call(main, UserSessionParameters.newBuilder().setSessionId(userSessionId).setLanguage("en_US.UTF-8")
                .setLanguageStatus(LanguageSelectStatus.USER_SELECTED).build(), UserSessionParametersConfirmation.class);
        if (!authenticateUser(main, userSessionId)) {
            call(main, FinishUserSession.newBuilder().setSessionId(userSessionId).build(), UserSessionFinished.class);
            throw new IllegalStateException("user authentication failed");
        }
        call(main, UserInfoRequest.newBuilder().setSessionId(userSessionId).build(), UserInfoResponse.class);

        RechargingSessionStartedResponse started = call(main, StartRechargingSessionRequest.newBuilder()
                .setUserSessionId(userSessionId).setCurrencyIsoCode(currency).build(), RechargingSessionStartedResponse.class);
        if (started.getResult() != SessionStartResult.STARTED) {
            throw new IllegalStateException("recharging session rejected");
        }
        long rechargingSessionId = started.getRechargingSessionId();
        call(main, cashSupport(rechargingSessionId, currency), CashSupportUpdateResponse.class);
        call(main, ReceiptFieldsPreRechargingInfoRequest.newBuilder().setRechargingSessionId(rechargingSessionId).build(),
                ReceiptFieldsPreRechargingInfoResponse.class);

        if (options.containsKey("offline")) {
            System.out.println("-- disconnecting, the incomes follow as an offline session");
            main.disconnect();
            rechargeOffline(management, rechargingSessionId, currency);
            main = connect(host, mainPort, serial);
        } else {
            rechargeOnline(main, rechargingSessionId, currency);
            call(main, ReceiptFieldsRequest.newBuilder().setRechargingSessionId(rechargingSessionId).build(), ReceiptFieldsResponse.class);
            call(main, FinishUserSession.newBuilder().setSessionId(userSessionId).build(), UserSessionFinished.class);
        }

        if (options.containsKey("closure")) {
            call(main, PerformClosureRequest.newBuilder().setUserType(UserType.ADMINISTRATOR_LEVEL_1).build(), PerformClosureResponse.class);
        }
        main.disconnect();
        management.disconnect();
    }

    private FramedProtocolBuffersClient connect(String host, int port, String serial) throws IOException {
        System.out.println("-- connecting to " + host + ":" + port);
        FramedProtocolBuffersClient client = new FramedProtocolBuffersClient(protocols, new Socket(host, port), "spm-device");
        // The firmware text and MAC address are fixed, so every run reports the same ones, whereas
        // a real SPM reports its own firmware and network address.
        HiThere hiThere = call(client, Hello.newBuilder().setTerminalType(TerminalType.SPM).addSupportedAuthMethods(DeviceAuthMethod.SERIAL)
                .setDeviceSerialNumber(serial).setDeviceFirmwareText("spm-device stub 1.0").setDeviceMacAddress("02:00:00:00:00:01").build(),
                HiThere.class);
        DeviceAuthenticationResponse response = call(client, DeviceAuthenticationRequest.newBuilder().setDeviceSerialNumber(serial).build(),
                DeviceAuthenticationResponse.class);
        if (hiThere.getAuthMethod() != DeviceAuthMethod.SERIAL || response.getAuthenticationResult() != DeviceAuthenticationResult.AUTHENTICATION_OK) {
            throw new IllegalStateException("device " + serial + " not authenticated (authorize it in the SPM administration)");
        }
        return client;
    }

    private boolean authenticateUser(FramedProtocolBuffersClient main, long userSessionId) {
        UserAuthenticationRequest.Builder request = UserAuthenticationRequest.newBuilder().setSessionId(userSessionId);
        if (options.containsKey("login")) {
            String[] login = option("login", null).split(":", 2);
            request.setMethod(UserAuthenticationMethod.LOGIN).setUsername(login[0]).setPassword(login[1]);
        } else if (options.containsKey("card") && options.containsKey("pin")) {
            request.setMethod(UserAuthenticationMethod.CARD_AND_PIN).setCardUin(option("card", null)).setPin(option("pin", null));
        } else if (options.containsKey("card")) {
            request.setMethod(UserAuthenticationMethod.CARD_UIN).setCardUin(option("card", null));
        } else {
            request.setMethod(UserAuthenticationMethod.PIN).setPin(option("pin", null));
        }
        UserAuthenticationResponse response = call(main, request.build(), UserAuthenticationResponse.class);
        if (response.getAuthenticationResult() == UserAuthenticationResult.AUTHENTICATION_ACTIVATE_CARD && options.containsKey("activate")) {
            String[] login = option("activate", null).split(":", 2);
            call(main, CardActivationRequest.newBuilder().setSessionId(userSessionId).setMethod(CardActivationMethod.CA_LOGIN)
                    .setCardUin(request.getCardUin()).setUsername(login[0]).setPassword(login[1]).build(), CardActivationResponse.class);
            response = call(main, request.build(), UserAuthenticationResponse.class);
        }
        return response.getAuthenticationResult() == UserAuthenticationResult.AUTHENTICATION_OK;
    }

    private CashSupportUpdateRequest cashSupport(long rechargingSessionId, int currency) {
        CashSupportUpdateRequest.Builder request = CashSupportUpdateRequest.newBuilder().setRechargingSessionId(rechargingSessionId);
        int id = 1;
        for (String type : new String[] {"coin", "note"}) {
            for (String value : optionList(type)) {
                request.addCashSupportState(CashDescriptor.newBuilder().setId(id++).setCurrencyIsoCode(currency)
                        .setValue(values.convertToValueWithGrade(new BigDecimal(value))).setState(CashItemState.ENABLE)
                        .setType(type.equals("coin") ? MoneyType.COIN : MoneyType.NOTE).setDescription(type + " " + value));
            }
        }
        return request.build();
    }

    private void rechargeOnline(FramedProtocolBuffersClient main, long rechargingSessionId, int currency) {
        BigDecimal total = BigDecimal.ZERO;
        int items = 0;
        for (String coin : optionList("coin")) {
            BigDecimal value = new BigDecimal(coin);
            call(main, Income.newBuilder().setRechargingSessionId(rechargingSessionId).setSequenceId(sequenceId++).setType(MoneyType.COIN)
                    .setCurrencyIsoCode(currency).setValue(values.convertToValueWithGrade(value)).build(), IncomeResult.class);
            total = total.add(value);
            items++;
        }
        for (String note : optionList("note")) {
            BigDecimal value = new BigDecimal(note);
            int sequence = sequenceId++;
            HeldIncomeProcessingInstruction instruction = call(main, HeldIncome.newBuilder().setRechargingSessionId(rechargingSessionId)
                    .setSequenceId(sequence).setType(MoneyType.NOTE).setCurrencyIsoCode(currency)
                    .setValue(values.convertToValueWithGrade(value)).build(), HeldIncomeProcessingInstruction.class);
            boolean accept = instruction.getInstruction() == ProcessingInstruction.ACCEPT;
            call(main, HeldIncomeProcessingInstructionResult.newBuilder().setRechargingSessionId(rechargingSessionId).setSequenceId(sequence)
                    .setInstructionResult(accept ? ProcessingInstructionResult.ACCEPT_OK : ProcessingInstructionResult.REFUSE_OK).build(),
                    IncomeResult.class);
            if (accept) {
                total = total.add(value);
                items++;
            }
        }
        FinishRechargingSessionRequest finish = FinishRechargingSessionRequest.newBuilder()
                .setRechargingSummary(summary(rechargingSessionId, currency, total, items)).setResult(RechargingSessionResult.SESSION_OK).build();
        callSigned(main, finish, FinishRechargingSessionResponse.class);
    }

    private void rechargeOffline(FramedProtocolBuffersClient management, long rechargingSessionId, int currency) {
        BigDecimal total = BigDecimal.ZERO;
        int items = 0;
        for (String type : new String[] {"coin", "note"}) {
            for (String value : optionList(type)) {
                call(management, OfflineLogIncome.newBuilder().setRechargingSessionId(rechargingSessionId)
                        .setTimestamp(System.currentTimeMillis() * 1000).setState(OfflineIncomeState.PROCESSED).setSequenceId(sequenceId++)
                        .setType(type.equals("coin") ? MoneyType.COIN : MoneyType.NOTE).setCurrencyIsoCode(currency)
                        .setValue(values.convertToValueWithGrade(new BigDecimal(value)))
                        .setInstructionResult(OfflineProcessingInstructionResult.ACCEPT_OK).build(), OfflineLogIncomeResult.class);
                total = total.add(new BigDecimal(value));
                items++;
            }
        }
        FinishOfflineRechargingSessionRequest finish = FinishOfflineRechargingSessionRequest.newBuilder()
                .setRechargingSummary(summary(rechargingSessionId, currency, total, items)).setTimestamp(System.currentTimeMillis() * 1000)
                .setResult(OfflineRechargingSessionSummary.OK).setIncompleteCount(0).build();
        callSigned(management, finish, FinishOfflineRechargingSessionResponse.class);
    }

    private RechargingSummary summary(long rechargingSessionId, int currency, BigDecimal total, int items) {
        return RechargingSummary.newBuilder().setRechargingSessionId(rechargingSessionId).setCurrencyIsoCode(currency)
                .setTotalValue(values.convertToValueWithGrade(total)).setTotalItems(items).build();
    }

    private <T extends Message> T callSigned(FramedProtocolBuffersClient client, Message request, Class<T> responseType) {
        System.out.println("-- signing " + request.getDescriptorForType().getName() + " " + TextFormat.shortDebugString(request));
        return call(client, signer.embedAndSign(request, privateKey, 1).build(), responseType);
    }

    private <T extends Message> T call(FramedProtocolBuffersClient client, Message request, Class<T> responseType) {
        System.out.println("-> " + request.getDescriptorForType().getName() + " " + TextFormat.shortDebugString(request));
        client.sendRequest(request);
        Message response = client.receiveResponse().getPayload();
        System.out.println("<- " + response.getDescriptorForType().getName() + " " + TextFormat.shortDebugString(response));
        if (!responseType.isInstance(response)) {
            throw new IllegalStateException("expected " + responseType.getSimpleName());
        }
        return responseType.cast(response);
    }

    private PrivateKey loadPrivateKey() throws IOException, GeneralSecurityException {
        try (InputStream in = SpmDeviceStub.class.getResourceAsStream("/recharging_1.key")) {
            String pem = new Scanner(in, StandardCharsets.US_ASCII.name()).useDelimiter("\\A").next();
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
    }

    private String option(String name, String defaultValue) {
        List<String> values = options.get(name);
        if (values == null && defaultValue == null) {
            throw new IllegalStateException("missing option -" + name);
        }
        return values == null ? defaultValue : values.get(0);
    }

    private List<String> optionList(String name) {
        return options.containsKey(name) ? options.get(name) : new ArrayList<String>();
    }
}
