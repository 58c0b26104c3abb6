// Stand-in for the SafeQ server that 001's SafeQOpenServicesFacade talks to, built on 010's messaging server classes.
// It answers AuthenticationService.authenticateUser (username/password, card, PIN, card+PIN), the UserService lookups
// (by login, by id, groups of a user, users of a group, users of a cost center, paged or not), card registration
// (by activation code or by username/password), ConfigurationService.getConfiguration and ping from the users, groups,
// cost centers, cards, PINs and settings of a JSON data file; LicenseService.getLicensedFeatures answers no features,
// always. Cards registered while it runs are kept in memory only. Commands travel under their simple class names
// (001: MessagingClientFactoryBean schemaType CLASS_SIMPLE_NAME, packageName com.bridalio.vault.service.sos).
// Start: java -jar stubs/safeq/target/safeq-1.0-SNAPSHOT.jar [port, default 4555] [data file, default the bundled safeq-data.json]
package com.bridalio.safeq.stub;

import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.messagebody.MessageSchema;
import com.bridalio.messaging.server.InboundMessage;
import com.bridalio.messaging.server.MessagingServer;
import com.bridalio.messaging.server.RequestHandler;
import com.bridalio.messaging.server.ServiceMethodResolver;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeQStub {
    private static final Logger logger = LoggerFactory.getLogger(SafeQStub.class);
    private static final String PAYMENT_SUBSYSTEM = "YPS";

    private final Data data;

    SafeQStub(Data data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4555;
        Data data;
        try (Reader reader = new InputStreamReader(args.length > 1 ? new FileInputStream(args[1])
                : SafeQStub.class.getResourceAsStream("/safeq-data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        MessagingServer server = new SafeQStub(data).start("tcp://*:" + port);
        logger.info("SafeQ stand-in answering on [{}] for {} users", server.getEndpoint(), data.users.size());
    }

    MessagingServer start(String address) {
        ServiceMethodResolver resolver = new ServiceMethodResolver();
        resolver.register("AuthenticationService.authenticateUser", m -> authenticate((Credentials) m.getBody().get("command")));
        resolver.register("UserService.loadUserByLogin", m -> userInfo(userByName((String) m.getBody().get("userName"))));
        resolver.register("UserService.loadUserById", m -> userInfo(userById((Long) m.getBody().get("userId"))));
        resolver.register("UserService.loadUserGroupsForUser", m -> groupsOf(userByName((String) m.getBody().get("userName"))));
        resolver.register("UserService.loadUsersInGroupByObjectIdentifier",
                m -> usersWhere(u -> u.groupIds.contains((Long) m.getBody().get("objectIdentifier"))));
        resolver.register("UserService.loadUsersInCostCenter", this::usersInCostCenter);
        resolver.register("UserService.registerCredential", m -> register((Registration) m.getBody().get("command")));
        resolver.register("ConfigurationService.getConfiguration", m -> configuration((String) m.getBody().get("subsystemId")));
        resolver.register("LicenseService.getLicensedFeatures", m -> new HashSet<String>());

        Map<String, Class> commands = new HashMap<>();
        for (Class<?> command : new Class<?>[] {UsernamePasswordCredentials.class, CardCredentials.class, PinCredentials.class,
                CardAndPinCredentials.class, CardByCacRegistration.class, CardByUsernamePasswordRegistration.class}) {
            commands.put(command.getSimpleName(), command);
        }
        MessageSchema schema = MessageSchema.map(commands);
        MessagingServer server = new MessagingServer(address, new RequestHandler(resolver, new MessageBodyParser(schema),
                new MessageBodyWriter(schema)));
        server.start();
        return server;
    }

    private AuthenticationResult authenticate(Credentials credentials) {
        User user = credentials.user(this);
        AuthenticationResult result = new AuthenticationResult();
        if (user != null) {
            result.username = user.username;
            result.authenticationStatus = "ACCEPTED";
            result.groupIds = user.groupIds;
        } else if (credentials instanceof CardCredentials
                && (enabled("assign-new-card-enabled") || enabled("puk-enabled"))) {
            result.authenticationStatus = "REQUIRED_CARD_REGISTRATION";
        } else {
            result.authenticationStatus = "DENIED";
        }
        logger.info("{}: {} {}", credentials.getClass().getSimpleName(), result.authenticationStatus,
                user == null ? "" : user.username);
        return result;
    }

    private String register(Registration registration) {
        String status;
        User user = registration.user(this);
        if (!enabled(registration.setting())) {
            status = "DENIED";
        } else if (user == null) {
            status = "AUTHENTICATION_FAILED";
        } else if (userByCard(registration.cardNumber()) != null) {
            status = "DENIED";
        } else {
            user.cards.add(registration.cardNumber());
            status = "ACCEPTED";
        }
        logger.info("{} of card [{}]: {}", registration.getClass().getSimpleName(), registration.cardNumber(), status);
        return status;
    }

    @SuppressWarnings("unchecked")
    private Object usersInCostCenter(InboundMessage message) {
        Map<String, Object> body = message.getBody();
        if (!body.containsKey("costCenterNumber")) {
            long costCenterId = (Long) body.get("costCenterId");
            return usersWhere(u -> u.costCenterId == costCenterId);
        }
        long costCenterNumber = (Long) body.get("costCenterNumber");
        Map<String, Object> pagination = (Map<String, Object>) body.get("paginationData");
        int pageNumber = ((Long) pagination.get("pageNumber")).intValue();
        int pageSize = ((Long) pagination.get("pageSize")).intValue();
        List<UserInfo> users = usersWhere(u -> u.costCenterId == costCenterNumber);
        PagedResponse page = new PagedResponse();
        page.content = users.subList(Math.min(pageNumber * pageSize, users.size()), Math.min((pageNumber + 1) * pageSize, users.size()));
        page.pageNumber = pageNumber;
        page.pageSize = pageSize;
        page.totalPages = (users.size() + pageSize - 1) / pageSize;
        return page;
    }

    private List<ConfigurationItem> configuration(String subsystemId) {
        Map<String, String> settings = data.configuration.get(subsystemId);
        if (settings == null) {
            throw new NoSuchElementException("No configuration for subsystem [" + subsystemId + "]");
        }
        return settings.entrySet().stream().map(e -> new ConfigurationItem(e.getKey(), e.getValue())).collect(Collectors.toList());
    }

    private boolean enabled(String setting) {
        return Boolean.parseBoolean(data.configuration.get(PAYMENT_SUBSYSTEM).get(setting));
    }

    private List<UserInfo> usersWhere(Predicate<User> condition) {
        return data.users.stream().filter(condition).map(this::userInfo).collect(Collectors.toList());
    }

    private List<UserGroup> groupsOf(User user) {
        return data.groups.stream().filter(g -> user.groupIds.contains(g.objectIdentifier)).collect(Collectors.toList());
    }

    private UserInfo userInfo(User user) {
        UserInfo info = new UserInfo();
        info.userId = user.userId;
        info.username = user.username;
        info.displayName = user.displayName;
        info.email = user.email;
        info.costCenter = data.costCenters.stream().filter(c -> c.costCenterId == user.costCenterId).findFirst().orElse(null);
        return info;
    }

    private User userByName(String username) {
        return data.users.stream().filter(u -> u.username.equals(username)).findFirst()
                .orElseThrow(() -> new NoSuchElementException("No user [" + username + "]"));
    }

    private User userById(long userId) {
        return data.users.stream().filter(u -> u.userId == userId).findFirst()
                .orElseThrow(() -> new NoSuchElementException("No user with id [" + userId + "]"));
    }

    private User userByCard(String card) {
        return data.users.stream().filter(u -> u.cards.contains(card)).findFirst().orElse(null);
    }

    private User userByPin(String pin) {
        return data.users.stream().filter(u -> pin != null && pin.equals(u.pin)).findFirst().orElse(null);
    }

    private User userByPassword(String username, String password) {
        return data.users.stream().filter(u -> u.username.equals(username) && u.password.equals(password)).findFirst().orElse(null);
    }

    private User userByCode(String cardActivationCode) {
        return data.users.stream().filter(u -> cardActivationCode != null && cardActivationCode.equals(u.cardActivationCode))
                .findFirst().orElse(null);
    }

    /** The data file. */
    static class Data {
        List<UserGroup> groups;
        List<CostCenterInfo> costCenters;
        List<User> users;
        Map<String, Map<String, String>> configuration;
    }

    static class User {
        long userId;
        String username;
        String password;
        String displayName;
        String email;
        long costCenterId;
        Set<Long> groupIds;
        List<String> cards;
        String pin;
        String cardActivationCode;
    }

    interface Credentials {
        /** @return the user these credentials identify, or null */
        User user(SafeQStub safeq);
    }

    static class UsernamePasswordCredentials implements Credentials {
        String username;
        String password;

        @Override
        public User user(SafeQStub safeq) {
            return safeq.userByPassword(username, password);
        }
    }

    static class CardCredentials implements Credentials {
        String card;

        @Override
        public User user(SafeQStub safeq) {
            return safeq.userByCard(card);
        }
    }

    static class PinCredentials implements Credentials {
        String pin;

        @Override
        public User user(SafeQStub safeq) {
            return safeq.userByPin(pin);
        }
    }

    static class CardAndPinCredentials implements Credentials {
        String card;
        String pin;

        @Override
        public User user(SafeQStub safeq) {
            User user = safeq.userByCard(card);
            return user != null && pin != null && pin.equals(user.pin) ? user : null;
        }
    }

    interface Registration extends Credentials {
        String cardNumber();

        /** @return the configuration setting that allows this way of registering */
        String setting();
    }

    static class CardByCacRegistration implements Registration {
        String cardNumber;
        String cardActivationCode;

        @Override
        public User user(SafeQStub safeq) {
            return safeq.userByCode(cardActivationCode);
        }

        @Override
        public String cardNumber() {
            return cardNumber;
        }

        @Override
        public String setting() {
            return "puk-enabled";
        }
    }

    static class CardByUsernamePasswordRegistration implements Registration {
        String cardNumber;
        String username;
        String password;

        @Override
        public User user(SafeQStub safeq) {
            return safeq.userByPassword(username, password);
        }

        @Override
        public String cardNumber() {
            return cardNumber;
        }

        @Override
        public String setting() {
            return "assign-new-card-enabled";
        }
    }

    static class UserGroup {
        long objectIdentifier;
        String name;
    }

    static class CostCenterInfo {
        long costCenterId;
        String name;
    }

    static class UserInfo {
        long userId;
        String username;
        String displayName;
        String email;
        CostCenterInfo costCenter;
    }

    static class AuthenticationResult {
        String username;
        String authenticationStatus;
        Set<Long> groupIds = Collections.emptySet();
    }

    static class ConfigurationItem {
        final String key;
        final String value;

        ConfigurationItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    static class PagedResponse {
        List<UserInfo> content;
        int pageNumber;
        int pageSize;
        long totalPages;
    }
}
