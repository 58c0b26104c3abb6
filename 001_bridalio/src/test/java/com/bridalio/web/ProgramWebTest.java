/*
 * Exercises the program's servlets end to end by sending MockMvc requests through WebProgram.call,
 * each tagged with the servlet prefix it targets. startProgram boots the program once and saves
 * three API users with the admin, merchant and cash-desk roles. The tests then log in through form
 * login on the admin, customer and quota servlets, or send Basic-authenticated requests to the two
 * API servlets. The helpers at the bottom build requests, carry login sessions, create customers
 * and read balances straight from the database. API user names and customer guids are random
 * UUIDs, and a1 creates its entitlement only when none exists, so no test needs an empty database.
 */
package com.bridalio.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.http.HttpHeaders.AUTHORIZATION;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.apiuser.ApiUserRole;
import com.bridalio.vault.apiuser.ApiUserRoleEnum;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.entitlement.EntitlementManagementService;
import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.WebAttributes;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The jobs of the program's servlets, through the program as its web.xml starts it ({@link WebProgram}), against the
 * SafeQ stand-in.
 */
public class ProgramWebTest {

    /**
     * Servlet path prefixes. Each request is sent together with the prefix of the servlet that
     * must serve it, and every URL below is built from one of these.
     */
    private static final String ADMIN = "/payment-system/admin";
    private static final String CUSTOMER = "/payment-system/customer";
    private static final String QUOTA = "/quota-system/admin";
    private static final String V1 = "/entitlement-system/api";
    private static final String V2 = "/payment-system/api";
    /**
     * Password of every API user that apiUser saves; basic pairs it with the user name for the
     * Authorization header.
     */
    private static final String PASSWORD = "secret";
    /**
     * Request header that names the cash-desk operator in a6; its value is compared with the
     * operator guid saved with the desk.
     */
    private static final String OPERATOR = "YPS-CASH-DESK-OPERATOR-GUID";

    /**
     * Names of the three API users made in startProgram, one per role, shared by all tests.
     */
    private static String admin;
    private static String merchant;
    private static String cashDesk;

    /**
     * WebProgram.start must come first, because apiUser looks up its beans in WebProgram.root.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        WebProgram.start();
        admin = apiUser(ApiUserRoleEnum.ROLE_API_ADMIN);
        merchant = apiUser(ApiUserRoleEnum.ROLE_API_MERCHANT);
        cashDesk = apiUser(ApiUserRoleEnum.ROLE_API_CASHDESK);
    }

    @AfterClass
    public static void stopProgram() {
        WebProgram.stop();
    }

    /**
     * The first, session-less request is redirected to an absolute login URL, while the form-login
     * redirects below are relative paths.
     */
    @Test
    public void w1AdminOfTheStandInLogsInAndAWrongPasswordIsRefused() throws Exception {
        call(ADMIN, get(ADMIN + "/manage/subjects")).andExpect(redirectedUrl("http://localhost" + ADMIN + "/login"));
        // A failed login redirects to login?error, and the error page read with the same session
        // shows "Bad credentials" from the refusal stored there.
        MockHttpSession refused = session(login(ADMIN, "admin", "wrong").andExpect(redirectedUrl(ADMIN + "/login?error")));
        call(ADMIN, get(ADMIN + "/login?error").session(refused))
                .andExpect(status().isOk()).andExpect(content().string(containsString("Bad credentials")));
        MockHttpSession session = session(login(ADMIN, "admin", "admin123").andExpect(redirectedUrl(ADMIN + "/")));
        // After login the root path redirects to the subject list at page 1 with 20 rows per page.
        call(ADMIN, get(ADMIN + "/").session(session)).andExpect(redirectedUrl(ADMIN + "/manage/subjects?page=1&pageSize=20"));
        call(ADMIN, get(ADMIN + "/manage/subjects?page=1&pageSize=20").session(session)).andExpect(status().isOk());
        call(ADMIN, get(ADMIN + "/logout").session(session)).andExpect(redirectedUrl(ADMIN + "/login?logout"));
    }

    /**
     * The customer's landing page is a redirect to the voucher redemption screen.
     */
    @Test
    public void c1CustomerLandsOnTheVoucherRedemption() throws Exception {
        MockHttpSession session = session(login(CUSTOMER, "alice", "alice123").andExpect(redirectedUrl(CUSTOMER + "/")));
        call(CUSTOMER, get(CUSTOMER + "/").session(session)).andExpect(redirectedUrl(CUSTOMER + "/voucher-redemption"));
        // an administrator is no customer
        session = session(login(CUSTOMER, "admin", "admin123"));
        // The administrator's login on the customer servlet is not checked, but the page after it
        // must answer 403.
        call(CUSTOMER, get(CUSTOMER + "/").session(session)).andExpect(status().isForbidden());
    }

    /**
     * The quota-system login is refused at authentication. The exception kept in the session under
     * WebAttributes.AUTHENTICATION_EXCEPTION carries the licence message, and no session is
     * established.
     */
    @Test
    public void q1QuotaSystemLoginIsRefusedByTheLicence() throws Exception {
        MockHttpSession session = session(login(QUOTA, "admin", "admin123").andExpect(redirectedUrl(QUOTA + "/login?error")));
        AuthenticationException refusal = (AuthenticationException) session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
        assertEquals("Your license does not allow this feature. Please contact your account manager.", refusal.getMessage());
        // Without a session the dashboard still redirects to the absolute login URL.
        call(QUOTA, get(QUOTA + "/dashboard")).andExpect(redirectedUrl("http://localhost" + QUOTA + "/login"));
    }

    /**
     * The localisation script is fetched without a session and must be JavaScript that holds the
     * German messages, the locale and a comma decimal separator.
     */
    @Test
    public void w16JavascriptLocalisationHasTheMessagesOfTheLocale() throws Exception {
        String js = call(ADMIN, get(ADMIN + "/localization/de_DE/messages")).andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("application/javascript")).andReturn().getResponse().getContentAsString();
        assertTrue(js, js.contains("'Cancel':\"Abbrechen\""));
        assertTrue(js, js.contains("locale: 'de_DE'"));
        assertTrue(js, js.contains("decimalSeparator: ','"));
    }

    @Test
    public void a1EntitlementApiV1() throws Exception {
        // A valid merchant gets 200, a licence change by the merchant gets 403, and a wrong
        // password gets 401. This separates an authorisation refusal from an authentication
        // refusal.
        call(V1, get(V1 + "/ping").header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk());
        call(V1, get(V1 + "/v1/audit").header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk());
        call(V1, put(V1 + "/v1/entitlement-system/license").contentType(APPLICATION_JSON).content("{\"license\":\"x\"}")
                .header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isForbidden());
        call(V1, get(V1 + "/ping").header(AUTHORIZATION, basic(merchant, "wrong"))).andExpect(status().isUnauthorized());
        // the operator (SafeQ user 2) has an entitlement of his own; the administrator (user 1) falls back to the default one
        if (jdbc().queryForList("select GUID from ENTITLEMENT where SUMMARY = 'Operators'").isEmpty()) {
            // Runs only when no 'Operators' entitlement exists, so repeated runs on the same
            // database do not add a second one. The user mapping list holds only "operator".
            WebProgram.root.getBean(EntitlementManagementService.class).createEntitlementMappings("Operators", EntitlementTargetType.PERSONAL,
                    Collections.emptyList(), Collections.singletonList("operator"), EntitlementType.PAYMENT, null, BigDecimal.TEN, BigDecimal.ZERO, null, Metadata.empty());
        }
        call(V1, get(V1 + "/v1/entitlement?userId=2&costCenterId=3").header(AUTHORIZATION, basic(merchant, PASSWORD)))
                .andExpect(status().isOk()).andExpect(content().string(containsString("\"type\":\"PAYMENT\"")));
        // User 1 has no entitlement of its own, so the body must be exactly {"type":"NONE"}.
        call(V1, get(V1 + "/v1/entitlement?userId=1&costCenterId=1").header(AUTHORIZATION, basic(merchant, PASSWORD)))
                .andExpect(status().isOk()).andExpect(content().string("{\"type\":\"NONE\"}"));
    }

    @Test
    public void a3DiscoveryAndPing() throws Exception {
        // Ping, then the discovery document, which for a merchant must link micro-transactions but
        // have no "audit" entry.
        call(V2, get(V2 + "/v2/ping").header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk());
        String links = call(V2, get(V2 + "/v2").header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertTrue(links, links.contains("micro-transactions") && !links.contains("\"audit\""));
    }

    @Test
    public void a4MicroTransactionIsReservedAndSettled() throws Exception {
        // Worked numbers: the balance starts at 50, 10 is reserved, and the settlement is 4, so
        // the account must end at 50 − 4 = 46. Only the settled amount is charged.
        String customer = customer("50");
        // The YPS-METADATA-terminal header must be stored as event metadata with key "terminal".
        // Its value contains the customer guid, so the count below is 1 only for this run.
        call(V2, post(V2 + "/v2/transaction/micro").contentType(APPLICATION_JSON).header("YPS-METADATA-terminal", "T-" + customer)
                .content("{\"customerGuid\":\"" + customer + "\",\"transactionId\":\"t-" + customer + "\",\"reservationId\":\"r1\",\"amount\":10}")
                .header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isCreated());
        call(V2, put(V2 + "/v2/transaction/micro/t-" + customer).contentType(APPLICATION_JSON).content("{\"state\":\"SETTLED\",\"amount\":4}")
                .header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk());
        assertEquals(new BigDecimal("46"), balance(customer));
        assertEquals(Integer.valueOf(1), jdbc().queryForObject("select count(*) from EVENT_METADATA where KEY = 'terminal' and VALUE = ?", Integer.class, "T-" + customer));
    }

    @Test
    public void a5OpenTransactionsAreListed() throws Exception {
        // Listing open transactions needs only an admin user and a 200 answer.
        call(V2, get(V2 + "/v2/open-transaction").header(AUTHORIZATION, basic(admin, PASSWORD))).andExpect(status().isOk());
    }

    @Test
    public void a6CashDeskDepositThroughTheApi() throws Exception {
        // creating a cash desk is licence-gated, so the test saves one with its operator as CashDeskServiceTest does
        String operator = UUID.randomUUID().toString();
        // The desk and its operator are saved through the current Hibernate session, which exists
        // only inside the TransactionTemplate. The desk id is returned out of the callback for the
        // URLs below.
        long desk = new TransactionTemplate(WebProgram.root.getBean(PlatformTransactionManager.class)).execute(status -> {
            CashDesk cashDesk = CashDesk.of(CashDeskType.GENERAL, "desk-" + operator, CashDeskState.CLOSED, true, BigDecimal.ZERO);
            CashDeskOperator cashDeskOperator = CashDeskOperator.of(operator, "Operator");
            cashDeskOperator.addAssignedCashDesk(cashDesk);
            WebProgram.root.getBean(SessionFactory.class).getCurrentSession().save(cashDesk);
            WebProgram.root.getBean(SessionFactory.class).getCurrentSession().save(cashDeskOperator);
            return cashDesk.getId();
        });
        // The customer starts at 0, so the deposit of 30 must be the whole balance.
        String customer = customer("0");
        String desks = V2 + "/v2/cash-desk";
        // Every cash-desk call carries the operator header and the cash-desk user. The desk is
        // opened before the deposit is posted.
        call(V2, get(desks).header(OPERATOR, operator).header(AUTHORIZATION, basic(cashDesk, PASSWORD)))
                .andExpect(status().isOk()).andExpect(content().string(containsString("desk-" + operator)));
        call(V2, put(desks + "/" + desk).contentType(APPLICATION_JSON).content("{\"state\":\"OPEN\"}").header(OPERATOR, operator)
                .header(AUTHORIZATION, basic(cashDesk, PASSWORD))).andExpect(status().isOk());
        call(V2, post(desks + "/" + desk + "/account-deposit").contentType(APPLICATION_JSON)
                .content("{\"customerGuid\":\"" + customer + "\",\"amount\":30}").header(OPERATOR, operator)
                .header(AUTHORIZATION, basic(cashDesk, PASSWORD))).andExpect(status().isCreated());
        // compareTo is used because balance strips trailing zeros: 30.00 becomes 3E+1, whose scale
        // differs from new BigDecimal("30"), so equals would fail.
        assertEquals(0, new BigDecimal("30").compareTo(balance(customer)));
        // the closure lists the deposit with its link
        String closure = call(V2, post(desks + "/" + desk + "/closure").header(OPERATOR, operator).header(AUTHORIZATION, basic(cashDesk, PASSWORD)))
                .andExpect(status().isCreated()).andReturn().getResponse().getHeader("Location").replaceFirst("^http://localhost", "");
        String operations = call(V2, get(closure + "/operations").header(OPERATOR, operator).header(AUTHORIZATION, basic(cashDesk, PASSWORD)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(operations, operations.contains("\"amount\":30") && operations.contains(desks + "/" + desk + "/account-deposit/"));
        // An unknown operator gets 400 with the operator named in the body, and a merchant user on
        // the same listing gets 403.
        call(V2, get(desks).header(OPERATOR, "unknown").header(AUTHORIZATION, basic(cashDesk, PASSWORD)))
                .andExpect(status().isBadRequest()).andExpect(content().string("Invalid operator [unknown]"));
        call(V2, get(desks).header(OPERATOR, operator).header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isForbidden());
    }

    @Test
    public void a7PeriodicRechargesAreListedAndUpdated() throws Exception {
        call(V2, get(V2 + "/v2/periodic-recharge").header(AUTHORIZATION, basic(admin, PASSWORD))).andExpect(status().isOk());
        // The created recharge's Location, made relative, addresses the resource for the update
        // and the read-back.
        String recharge = call(V2, post(V2 + "/v2/periodic-recharge").contentType(APPLICATION_JSON).header(AUTHORIZATION, basic(admin, PASSWORD))
                .content("{\"name\":\"Weekly\",\"strategy\":\"RECHARGE_BY_AMOUNT\",\"amount\":5,\"periodType\":\"WEEK\","
                        + "\"dayOfWeek\":\"WEDNESDAY\",\"startDate\":\"2030-01-07T00:00:00Z\",\"state\":\"ENABLED\"}"))
                .andExpect(status().isCreated()).andReturn().getResponse().getHeader("Location").replaceFirst("^http://localhost", "");
        // a partial update keeps the stored weekday
        call(V2, put(recharge).contentType(APPLICATION_JSON).content("{\"name\":\"Weekly renamed\"}").header(AUTHORIZATION, basic(admin, PASSWORD)))
                .andExpect(status().isOk());
        call(V2, get(recharge).header(AUTHORIZATION, basic(admin, PASSWORD))).andExpect(content().string(containsString("\"dayOfWeek\":\"WEDNESDAY\"")));
    }

    @Test
    public void a8ConfigurationHasTheCurrencyPulledFromSafeQ() throws Exception {
        // Filtering by key makes the body hold only currencyCode, and the value must be EUR.
        String configuration = call(V2, get(V2 + "/v2/payment-system/configuration").param("key", "currencyCode")
                .header(AUTHORIZATION, basic(admin, PASSWORD))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertEquals("{\"currencyCode\":\"EUR\"}", configuration);
    }

    @Test
    public void a9AuditNeedsTheAdministratorRole() throws Exception {
        // The same audit URL answers 200 to the admin user and 403 to the merchant.
        call(V2, get(V2 + "/v2/audit").header(AUTHORIZATION, basic(admin, PASSWORD))).andExpect(status().isOk());
        call(V2, get(V2 + "/v2/audit").header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isForbidden());
    }

    @Test
    public void a10CustomerAndTransactionResources() throws Exception {
        // Worked numbers: the balance of 20 minus a one-step payment of 5 must show as
        // personalBalance 15.
        String customer = customer("20");
        call(V2, post(V2 + "/v2/transaction/one-step").contentType(APPLICATION_JSON)
                .content("{\"customerGuid\":\"" + customer + "\",\"transactionId\":\"p-" + customer + "\",\"amount\":5}")
                .header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isCreated());
        call(V2, get(V2 + "/v2/transaction/p-" + customer).header(AUTHORIZATION, basic(merchant, PASSWORD))).andExpect(status().isOk());
        // A second, freshly saved merchant asking for the first merchant's transaction id gets 400
        // rather than the transaction.
        call(V2, get(V2 + "/v2/transaction/p-" + customer).header(AUTHORIZATION, basic(apiUser(ApiUserRoleEnum.ROLE_API_MERCHANT), PASSWORD)))
                .andExpect(status().isBadRequest());
        String resource = call(V2, get(V2 + "/v2/customer/" + customer).header(AUTHORIZATION, basic(merchant, PASSWORD)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(resource, resource.contains("\"personalBalance\":15"));
    }

    /** An API user with the one role, saved as the other tests do (creating one in the program needs a licence). */
    private static String apiUser(ApiUserRoleEnum role) {
        // The name is the lower-cased role plus a UUID, such as role_api_merchant-<uuid>, so names
        // never repeat across runs.
        String name = role.name().toLowerCase() + "-" + UUID.randomUUID();
        // Keeps only the stored role whose enum matches, so the user gets exactly that one role.
        List<ApiUserRole> roles = WebProgram.root.getBean(ApiUserAdministrationService.class).getAllApiUserRoles().stream()
                .filter(r -> r.getRole() == role).collect(Collectors.toList());
        // The password is hashed with the user name as salt, and the Basic login with PASSWORD
        // must verify against that hash.
        ApiUser apiUser = ApiUser.of(name, WebProgram.root.getBean(ShaPasswordEncoder.class).encodePassword(PASSWORD, name), ApiUserState.ENABLED, roles);
        // getCurrentSession needs a transaction, so the save runs inside a TransactionTemplate.
        new TransactionTemplate(WebProgram.root.getBean(PlatformTransactionManager.class))
                .execute(status -> WebProgram.root.getBean(SessionFactory.class).getCurrentSession().save(apiUser));
        return name;
    }

    /** A customer with the balance on the personal account; returns its guid. */
    private static String customer(String balance) {
        String guid = UUID.randomUUID().toString();
        // The customer is saved as ENABLED, with the given balance on the personal account and 0
        // in the argument before it.
        WebProgram.root.getBean(CustomerAdministrationService.class).createCustomer(guid, "Customer " + guid, "user-" + guid, CustomerState.ENABLED,
                BigDecimal.ZERO, new BigDecimal(balance), "user-" + guid, Metadata.empty());
        return guid;
    }

    /**
     * Reads the personal account balance by customer guid. stripTrailingZeros makes 46.00 equal to
     * new BigDecimal("46") under equals, which compares scale too.
     */
    private static BigDecimal balance(String customerGuid) {
        return jdbc().queryForObject("select a.BALANCE from MONEY_ACCOUNT a join CUSTOMER c on a.ID = c.PERSONAL_MONEY_ACCOUNT_ID where c.GUID = ?",
                BigDecimal.class, customerGuid).stripTrailingZeros();
    }

    private static JdbcTemplate jdbc() {
        return WebProgram.root.getBean(JdbcTemplate.class);
    }

    /**
     * Builds a Basic Authorization value from user:password encoded in UTF-8 and Base64. For
     * example, user u with password p gives "Basic dTpw".
     */
    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the session the request ran in. Passing it to later requests keeps the login, since
     * MockMvc keeps no cookies.
     */
    private static MockHttpSession session(ResultActions result) {
        return (MockHttpSession) result.andReturn().getRequest().getSession();
    }

    /**
     * Form login: a POST to the servlet's /login with username and password parameters.
     */
    private static ResultActions login(String prefix, String username, String password) throws Exception {
        return call(prefix, post(prefix + "/login").param("username", username).param("password", password));
    }

    private static ResultActions call(String prefix, MockHttpServletRequestBuilder request) throws Exception {
        return WebProgram.call(prefix, request);
    }
}
