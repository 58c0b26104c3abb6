/*
 * Renders the administration, customer and quota-system screens through WebProgram.call and checks
 * each screen's job. startProgram drops every database object owned by the user and starts the
 * payment-gateway HTTP server on a free port before the program starts. page, send and follow do
 * the browser's work: page requires 200 and a complete HTML page, send posts a form with a
 * Referer, and follow loads where a redirect points. login caches one session per servlet prefix
 * in sessions. Where a form is refused by the licence, the tests insert rows with JdbcTemplate or
 * call services directly.
 */
package com.bridalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.paymentgateway.OpenDepositService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.context.WebApplicationContext;

/**
 * The Jade screens of the payment-system admin, customer and quota-system servlets, rendered by the program's own
 * contexts (web.xml, real view resolver) on an emptied database against the SafeQ stand-in: one test per screen job.
 * Licence-gated forms are tried up to their refusal.
 */
public class ScreensTest {

    /**
     * Servlet prefixes; prefix() recovers the prefix from any URL built on them.
     */
    private static final String ADMIN = "/payment-system/admin";
    private static final String CUSTOMER = "/payment-system/customer";

    /**
     * Port returned by WebProgram.stub for the payment gateway. w06 points the new gateway at it
     * and talks to it over real HTTP.
     */
    private static int gatewayPort;
    private static WebApplicationContext root;
    private static JdbcTemplate jdbc;
    /**
     * One logged-in session per servlet prefix, filled on first use by login and reused by every
     * later call for that prefix.
     */
    private static final Map<String, MockHttpSession> sessions = new HashMap<>();

    @BeforeClass
    public static void startProgram() throws Exception {
        // Database settings come from defaults.properties; a db.url system property overrides the
        // URL.
        Properties properties = new Properties();
        properties.load(ScreensTest.class.getResourceAsStream("/defaults.properties"));
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url", properties.getProperty("db.url")),
                properties.getProperty("db.username"), properties.getProperty("db.password"))) {
            // DROP OWNED BY CURRENT_USER removes every object the connecting user owns. It runs
            // before WebProgram.start, so the program starts on a database without them.
            connection.createStatement().execute("DROP OWNED BY CURRENT_USER");
        }
        // The gateway server is started before the program and stays up for the whole class.
        gatewayPort = WebProgram.stub("payment-gateway");
        WebProgram.start();
        root = WebProgram.root;
        jdbc = root.getBean(JdbcTemplate.class);
    }

    @AfterClass
    public static void stopProgram() {
        WebProgram.stop();
    }

    @Test
    public void w02ApiUsers() throws Exception {
        // The API user is inserted with SQL, because creating one through the form is refused by
        // the licence, as the end of this test shows.
        long id = apiUser("shop-w2", "first-pw");
        assertTrue(page(ADMIN + "/manage/api-users").contains("shop-w2"));
        assertTrue(page(ADMIN + "/manage/api-users/" + id).contains("ROLE_API_MERCHANT"));
        page(ADMIN + "/manage/api-users/" + id + "/edit");
        page(ADMIN + "/manage/api-users/" + id + "/history");
        String form = ADMIN + "/manage/api-users/" + id + "/change-password";
        assertTrue(page(form).contains("action=\"password\""));
        // After the password change the new password authenticates (200) and the old one fails
        // (401).
        assertTrue(follow(send(form, ADMIN + "/manage/api-users/" + id + "/password", "password", "new-pw", "passwordConfirm", "new-pw"))
                .contains("API user has been updated."));
        assertEquals(200, ping("shop-w2", "new-pw"));
        assertEquals(401, ping("shop-w2", "first-pw"));

        // Bulk state change from the list form: the selected ids go in items and the target state
        // in newState. A disabled user then gets 401 even with the right password.
        send(ADMIN + "/manage/api-users", ADMIN + "/manage/api-users", "items", String.valueOf(id), "newState", "DISABLED");
        assertEquals("DISABLED", jdbc.queryForObject("select STATE from API_USER where ID = ?", String.class, id));
        assertEquals(401, ping("shop-w2", "new-pw"));

        form = ADMIN + "/manage/api-users/new";
        assertTrue(follow(send(form, form, "name", "shop-new", "password", "pw", "passwordConfirm", "pw", "state", "ENABLED", "roles", "2"))
                .contains("Insufficient license"));
    }

    @Test
    public void w03CashDesks() throws Exception {
        page(ADMIN + "/manage/cashdesks");
        String form = ADMIN + "/manage/cashdesks/create-cashdesk";
        assertTrue(page(form).contains("name=\"initialBalance\""));
        // Creating a desk is refused by the licence, so the CASH_DESK table must still be empty
        // after the emptied start.
        assertTrue(follow(send(form, ADMIN + "/manage/cashdesks/new", "type", "GENERAL", "name", "Desk", "state", "CLOSED",
                "initialBalance", "0")).contains("Insufficient license"));
        assertEquals(0, count("CASH_DESK"));
    }

    @Test
    public void w04Entitlements() throws Exception {
        String form = ADMIN + "/manage/quotas/new";
        // The quota is made first, because the QUOTA entitlement below names it by guid.
        follow(send(form, form, "name", "Prints", "limit", "10", "identifiers", "ANY", "periodType", "MONTH", "dayOfMonth", "1"));
        String quota = jdbc.queryForObject("select GUID from QUOTA where NAME = 'Prints'", String.class);
        form = ADMIN + "/manage/entitlements/new";
        String detail = follow(send(form, form, "summary", "Visitors", "type", "QUOTA", "targetType", "PERSONAL",
                "groupMappingValues", "99", "quotas", quota));
        assertTrue(detail.contains("Prints"));
        String guid = jdbc.queryForObject("select GUID from ENTITLEMENT where SUMMARY = 'Visitors'", String.class);
        String list = page(ADMIN + "/manage/entitlements");
        assertTrue(list.contains("Visitors") && list.contains("Prints"));
        // The edit form must preselect the quota in its quotas field.
        assertTrue(page(ADMIN + "/manage/entitlements/" + guid + "/edit").contains("name=\"quotas\" value=\"" + quota + "\""));
        assertTrue(follow(send(ADMIN + "/manage/entitlements/" + guid, ADMIN + "/manage/entitlements/" + guid + "/refresh"))
                .contains("Entitlement has been refreshed."));
        // The test relies on an entitlement with summary 'Default' existing after startup; it must
        // be refreshable as well.
        String defaultGuid = jdbc.queryForObject("select GUID from ENTITLEMENT where SUMMARY = 'Default'", String.class);
        assertTrue(follow(send(ADMIN + "/manage/entitlements/" + defaultGuid, ADMIN + "/manage/entitlements/" + defaultGuid + "/refresh"))
                .contains("Entitlement has been refreshed."));
        follow(send(ADMIN + "/manage/entitlements/" + guid, ADMIN + "/manage/entitlements/" + guid + "/remove"));
        assertFalse(page(ADMIN + "/manage/entitlements").contains("Visitors"));
    }

    @Test
    public void w05Incidents() throws Exception {
        // The incident is raised through the service, so it shows up without any screen action.
        root.getBean(com.bridalio.vault.incident.IncidentService.class)
                .warn(com.bridalio.vault.incident.IncidentSource.GENERIC, "Printer on fire", "detail", "E-1");
        assertTrue(page(ADMIN + "/manage/incidents").contains("Printer on fire"));
        assertTrue(page(ADMIN + "/manage/incidents/filtered?search=fire").contains("Printer on fire"));
        // max(ID) picks the incident just raised, which remove-selected then deletes.
        String id = jdbc.queryForObject("select max(ID) from INCIDENT", String.class);
        send(ADMIN + "/manage/incidents/filtered", ADMIN + "/manage/incidents/remove-selected", "items", id);
        assertFalse(page(ADMIN + "/manage/incidents/filtered").contains("Printer on fire"));
    }

    @Test
    public void w06PaymentGateways() throws Exception {
        String form = ADMIN + "/manage/payment-gateways/new";
        page(form);
        // The gateway is created DISABLED, with its URL on the gateway server's port.
        assertTrue(follow(send(form, form, "name", "Bank", "url", "http://localhost:" + gatewayPort, "iconUrl", "http://localhost/bank.png",
                "state", "DISABLED", "minimumDepositAmount", "1", "termsAndConditions", "none")).contains("Connection with plug-in for payment gateway has been created."));
        long id = jdbc.queryForObject("select ID from PAYMENT_GATEWAY where NAME = 'Bank'", Long.class);
        assertTrue(page(ADMIN + "/manage/payment-gateways").contains("Bank"));
        assertTrue(page(ADMIN + "/manage/payment-gateways/" + id + "/edit").contains("http://localhost:" + gatewayPort));

        // a customer's deposit stops at the licence; one pending in the database is paid on the stand-in's page
        OpenDepositService deposits = root.getBean(OpenDepositService.class);
        String guid = aliceCustomer();
        long merchant = apiUser("shop-w6", "pw");
        // Preparing a deposit through the service must throw the licence refusal.
        assertRefusedByLicence(() -> deposits.prepareDeposit(guid, BigDecimal.TEN, "EUR", merchant, "top-up", null));
        // The deposit is inserted directly in state NEW, created one hour back, on alice's
        // personal account, for this gateway and merchant.
        jdbc.update("insert into OPEN_DEPOSIT (ID, DEPOSIT_ID, AMOUNT, DESCRIPTION, PAYMENT_GATEWAY_ID, STATE, CUSTOMER_ID, MONEY_ACCOUNT_ID,"
                + " API_USER_ID, CREATED_DATE, TERMS_CONDS_ACCEPTED) select nextval('OPEN_DEPOSIT_SEQUENCE'), 'dep-w6', 10, 'top-up', ?, 'NEW',"
                + " ID, PERSONAL_MONEY_ACCOUNT_ID, ?, now() - interval '1 hour', false from CUSTOMER where GUID = ?", id, merchant, guid);
        assertTrue(page(ADMIN + "/manage/payment-gateways/" + id + "/deposits").contains("dep-w6"));
        // startPayment moves the deposit to PENDING and returns the checkout URL on the gateway
        // server.
        String checkout = deposits.startPayment("dep-w6", Locale.ENGLISH, "http://localhost/back");
        assertEquals("PENDING", jdbc.queryForObject("select STATE from OPEN_DEPOSIT where DEPOSIT_ID = 'dep-w6'", String.class));
        assertTrue(http("GET", checkout, null).contains("top-up"));
        // Posting the result to the checkout path without its query string makes the server
        // redirect. http returns that Location, which must be the return URL given to
        // startPayment.
        assertEquals("http://localhost/back", http("POST", checkout.replaceFirst("\\?.*", ""), "depositId=dep-w6&result=SUCCESSFUL"));
        assertTrue(http("GET", "http://localhost:" + gatewayPort + "/payment?depositId=dep-w6", null).contains("\"SUCCESSFUL\""));
        // the retry job (a package-private @Service) stops at the licence before it asks the stand-in: the deposit stays PENDING
        Object pendingDepositService = root.getBean("pendingDepositService");
        // getMethod finds the public method, but its class is package-private in another package,
        // so invoke fails with IllegalAccessException unless setAccessible is called.
        Method retry = pendingDepositService.getClass().getMethod("retryPendingDeposits");
        retry.setAccessible(true);
        retry.invoke(pendingDepositService);
        assertEquals("PENDING", jdbc.queryForObject("select STATE from OPEN_DEPOSIT where DEPOSIT_ID = 'dep-w6'", String.class));
        assertRefusedByLicence(() -> deposits.updatePaymentForDeposit("dep-w6", null));

        // Setting the state to REMOVED takes the gateway off the list.
        send(ADMIN + "/manage/payment-gateways", ADMIN + "/manage/payment-gateways", "items", String.valueOf(id), "newState", "REMOVED");
        assertFalse(page(ADMIN + "/manage/payment-gateways").contains("Bank"));
    }

    @Test
    public void w07PeriodicRecharges() throws Exception {
        // The merchant must exist first, because the new-recharge form must list it for the
        // merchantId choice.
        long merchant = apiUser("shop-w7", "pw");
        String form = ADMIN + "/manage/periodic-recharges/new";
        assertTrue(page(form).contains("shop-w7"));
        follow(send(form, form, "name", "Pocket money", "merchantId", String.valueOf(merchant), "strategy", "RECHARGE_BY_AMOUNT",
                "amount", "5", "periodType", "WEEK", "dayOfWeek", "MONDAY", "startDate", "2030-01-07", "state", "ENABLED",
                "description", "weekly"));
        long id = jdbc.queryForObject("select ID from PERIODIC_RECHARGE where NAME = 'Pocket money'", Long.class);
        assertTrue(page(ADMIN + "/manage/periodic-recharges").contains("Pocket money"));
        page(ADMIN + "/manage/periodic-recharges/" + id + "/edit");
        page(ADMIN + "/manage/periodic-recharges/" + id + "/assigned-customers");
        // Changing the state from the detail page redirects to a page that shows DISABLED.
        assertTrue(follow(send(ADMIN + "/manage/periodic-recharges/" + id, ADMIN + "/manage/periodic-recharges/" + id, "newState", "DISABLED"))
                .contains("DISABLED"));
    }

    @Test
    public void w08Quotas() throws Exception {
        String form = ADMIN + "/manage/quotas/new";
        assertTrue(page(form).contains("value=\"PRINT\""));
        // Repeating the identifiers parameter submits two values, PRINT and ANY.
        String detail = follow(send(form, form, "name", "Pages", "limit", "100", "identifiers", "PRINT", "identifiers", "ANY",
                "periodType", "MONTH", "dayOfMonth", "1"));
        assertTrue(detail.contains("PRINT"));
        String guid = jdbc.queryForObject("select GUID from QUOTA where NAME = 'Pages'", String.class);
        assertTrue(page(ADMIN + "/manage/quotas").contains("Pages"));
        // The edit form must mark PRINT as selected.
        assertTrue(page(ADMIN + "/manage/quotas/" + guid + "/edit").contains("<option value=\"PRINT\" selected"));
        page(ADMIN + "/manage/quotas/" + guid + "/assigned-personal-quota-subjects");
        page(ADMIN + "/manage/quotas/" + guid + "/assigned-shared-quota-subjects");
        // Bulk removal from the list uses items plus action REMOVE.
        send(ADMIN + "/manage/quotas", ADMIN + "/manage/quotas", "items", guid, "action", "REMOVE");
        assertFalse(page(ADMIN + "/manage/quotas").contains("Pages"));
    }

    @Test
    public void w09Reports() throws Exception {
        page(ADMIN + "/manage/reports/transaction-history?operationType=VOUCHER_REDEMPTION");
        // Exporting the filtered history with an empty customerId must answer with a text/csv
        // content type.
        MvcResult csv = send(ADMIN + "/manage/reports/transaction-history", ADMIN + "/manage/reports/export-filtered",
                "customerId", "", "operationType", "VOUCHER_REDEMPTION");
        assertTrue(csv.getResponse().getContentType(), csv.getResponse().getContentType().startsWith("text/csv"));
    }

    @Test
    public void w10Spms() throws Exception {
        // SPMs are inserted with SQL as ONLINE and NOT_AUTHORIZED, then authorised through the
        // list's bulk action.
        jdbc.update("insert into SPM (ID, NAME, SERIAL_NUMBER, STATE, AUTHORIZATION_STATE) values (nextval('SPM_SEQUENCE'), 'Lobby', 'SN-1', 'ONLINE', 'NOT_AUTHORIZED')");
        long id = jdbc.queryForObject("select ID from SPM where SERIAL_NUMBER = 'SN-1'", Long.class);
        assertTrue(page(ADMIN + "/manage/spms").contains("Lobby"));
        send(ADMIN + "/manage/spms", ADMIN + "/manage/spms", "items", String.valueOf(id), "newAuthorizationState", "AUTHORIZED");
        assertTrue(page(ADMIN + "/manage/spms/" + id).contains("AUTHORIZED"));
        page(ADMIN + "/manage/spms/" + id + "/closures");
        page(ADMIN + "/manage/spms/" + id + "/rename");
        send(ADMIN + "/manage/spms/" + id + "/rename", ADMIN + "/manage/spms/" + id, "name", "Hall");
        assertTrue(page(ADMIN + "/manage/spms").contains("Hall"));
        // A second SPM renamed to the name the first already has must get the duplicate-name
        // message.
        jdbc.update("insert into SPM (ID, NAME, SERIAL_NUMBER, STATE, AUTHORIZATION_STATE) values (nextval('SPM_SEQUENCE'), 'SN-2', 'SN-2', 'ONLINE', 'NOT_AUTHORIZED')");
        long other = jdbc.queryForObject("select ID from SPM where SERIAL_NUMBER = 'SN-2'", Long.class);
        assertTrue(follow(send(ADMIN + "/manage/spms/" + other + "/rename", ADMIN + "/manage/spms/" + other, "name", "Hall"))
                .contains("A BridaLio Payment Machine with the name you have entered already exists."));
    }

    @Test
    public void w11Subjects() throws Exception {
        String guid = aliceCustomer();
        // The personal subject list must link to alice's subject detail.
        assertTrue(page(ADMIN + "/manage/subjects-personal?page=1&pageSize=20").contains(ADMIN + "/manage/subjects/" + guid));
        // a SHARED PAYMENT entitlement of group 5 makes its shared subject with an account of the initial balance
        String form = ADMIN + "/manage/entitlements/new";
        follow(send(form, form, "summary", "Team", "type", "PAYMENT", "targetType", "SHARED", "groupMappingValues", "5",
                "initialBalance", "8", "minimumBalance", "0"));
        // The shared subject row shows group 5 in a cell followed by a link to its entitlement.
        assertTrue(page(ADMIN + "/manage/subjects-shared").contains("<td>5</td><td><a href=\"" + ADMIN + "/manage/entitlements/"));
        // The shared subject's customer account must hold the initial balance of 8.
        assertEquals(0, new BigDecimal("8").compareTo(jdbc.queryForObject("select a.BALANCE from SUBJECT s join CUSTOMER c"
                + " on c.ID = s.CUSTOMER_ID join MONEY_ACCOUNT a on a.ID = c.PERSONAL_MONEY_ACCOUNT_ID where s.EXTERNAL_ID = '5'", BigDecimal.class)));
        assertTrue(page(ADMIN + "/manage/subjects/" + guid).contains("Alice Smith"));
        page(ADMIN + "/manage/subjects/" + guid + "/history");
        page(ADMIN + "/manage/subjects/" + guid + "/reservations");

        form = ADMIN + "/manage/quotas/new";
        follow(send(form, form, "name", "Copies", "limit", "10", "identifiers", "ANY", "periodType", "MONTH", "dayOfMonth", "1"));
        String quota = jdbc.queryForObject("select GUID from QUOTA where NAME = 'Copies'", String.class);
        form = ADMIN + "/manage/entitlements/new";
        // A QUOTA entitlement mapped to user bob. The detail page of subject id 4 is then expected
        // to show the Copies quota.
        follow(send(form, form, "summary", "Copying", "type", "QUOTA", "targetType", "PERSONAL", "userMappingValues", "bob", "quotas", quota));
        String detail = ADMIN + "/manage/subjects/4";
        assertTrue(page(detail).contains("Copies"));
        // a removed quota identifier is no longer listed
        form = ADMIN + "/configure/payment-system/quota-identifiers";
        // The identifier FOLD is added and then removed by its guid, after which subject 4's page
        // must not mention it.
        send(form, form, "newQuotaIdentifiers", "FOLD", "action", "ADD");
        send(form, form, "items", jdbc.queryForObject("select GUID from QUOTA_IDENTIFIER where NAME = 'FOLD'", String.class), "action", "REMOVE");
        assertFalse(page(detail).contains("FOLD"));
        // Increasing the quota by 5 from the subject page redirects to a page with the
        // confirmation.
        assertTrue(follow(send(detail, detail + "/increase-quota/" + quota, "increment", "5")).contains("has been increased by 5."));
    }

    @Test
    public void w12Vouchers() throws Exception {
        String form = ADMIN + "/manage/vouchers/generate";
        page(form);
        assertTrue(follow(send(form, form, "count", "3", "amount", "7.5")).contains("3 vouchers have been generated."));
        assertEquals(3, count("VOUCHER where AMOUNT = 7.5"));
        String list = page(ADMIN + "/manage/vouchers?amount=7.5&operator=EQUALS");
        // Counts cells that start with 7.5: 3 matches split the page into 4 pieces, and 4 − 1 = 3.
        // The page ends with </html>, so split drops no trailing piece.
        assertEquals(3, list.split("<td>7.5").length - 1);

        List<Map<String, Object>> generated = jdbc.queryForList("select ID, CODE from VOUCHER where AMOUNT = 7.5 order by ID");
        // Uploads the template with only the first two generated voucher ids selected for DOCX
        // export. The response redirects to the merged document.
        MvcResult toTemplate = WebProgram.call(ADMIN, fileUpload(ADMIN + "/manage/vouchers/vouchers-to-template")
                .file(new MockMultipartFile("template", "vouchers.docx", "application/octet-stream", voucherTemplate()))
                .param("items", generated.get(0).get("ID").toString(), generated.get(1).get("ID").toString())
                .param("exportType", "SELECTED").param("exportFormat", "DOCX").session(admin())).andReturn();
        MvcResult docx = WebProgram.call(ADMIN, get(toTemplate.getResponse().getRedirectedUrl().replaceFirst("^http://localhost", ""))
                .session(admin())).andExpect(status().isOk()).andReturn();
        assertTrue(docx.getResponse().getContentType().startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        String merged = mainPart(docx.getResponse().getContentAsByteArray());
        // The first two codes must appear as whole text nodes. The third must be absent, and no
        // MERGEFIELD may remain, so every field was replaced.
        assertTrue(merged, merged.contains(">" + generated.get(0).get("CODE") + "<") && merged.contains(">" + generated.get(1).get("CODE") + "<"));
        assertFalse(merged.contains((String) generated.get(2).get("CODE")) || merged.contains("MERGEFIELD"));

        page(ADMIN + "/manage/vouchers/import");
        // The same one-line CSV is imported twice. The second import is reported as a duplicate
        // and leaves one voucher with that code.
        assertTrue(follow(importVouchers("IMPORTED1,4\n")).contains("1 vouchers have been imported."));
        assertTrue(follow(importVouchers("IMPORTED1,4\n")).contains("is a duplicate."));
        assertEquals(1, count("VOUCHER where CODE = 'IMPORTED1'"));

        page(ADMIN + "/manage/vouchers/export");
        // Exporting NEW_VOUCHERS from a start date must include the imported code.
        MvcResult csv = WebProgram.call(ADMIN, get(ADMIN + "/manage/vouchers/export-vouchers?exportType=NEW_VOUCHERS&exportFrom=2000-01-01")
                .session(admin())).andReturn();
        assertTrue(csv.getResponse().getContentAsString().contains("IMPORTED1"));

        page(ADMIN + "/manage/vouchers/vouchers-to-template-body");
        String id = jdbc.queryForObject("select ID from VOUCHER where CODE = 'IMPORTED1'", String.class);
        // The imported voucher is set to REMOVED through the list's bulk state change.
        send(ADMIN + "/manage/vouchers", ADMIN + "/manage/vouchers", "items", id, "newState", "REMOVED");
        assertEquals("REMOVED", jdbc.queryForObject("select STATE from VOUCHER where ID = " + id, String.class));
    }

    @Test
    public void w13NotificationsAreSavedOnlyWithALicence() throws Exception {
        // Each of the seven notification pages must render a subject field.
        for (String page : new String[] {"balance-status", "transaction", "account-statement", "transaction-history",
                "quota-reset", "quota-threshold", "quota-threshold-owner"}) {
            assertTrue(page, page(ADMIN + "/configure/notifications/" + page).contains("name=\"subject\""));
        }
        String form = ADMIN + "/configure/notifications/quota-threshold-owner";
        // Saving a notification is refused by the licence.
        assertTrue(follow(send(form, form, "state", "ENABLED", "sender", "a@b.c", "subject", "S", "body", "B"))
                .contains("Insufficient license"));
    }

    @Test
    public void w14PaymentSystemConfiguration() throws Exception {
        String form = ADMIN + "/configure/payment-system";
        assertTrue(page(form).contains("name=\"vat\""));
        // Saves the whole configuration form. The reloaded form must show a vat value starting
        // with 21.
        follow(send(form, form, "vat", "21", "fractionDigits", "2", "initialAccountBalance", "0", "maximumAccountBalance", "1000",
                "numberOfRefunds", "ONE", "refund", "7", "refundUnitType", "DAYS", "overdrawStrategy", "DENY_OVERDRAW",
                "cashdeskOperatorGroupId", "2", "adminGroupId", "1", "reservationExpirationIntervalHours", "24",
                "openDepositExpirationIntervalDays", "7"));
        assertTrue(page(form).contains("name=\"vat\" value=\"21"));

        form = ADMIN + "/configure/payment-system/quota-identifiers";
        // Adding STAPLE through the identifier form must list it on that page.
        send(form, form, "newQuotaIdentifiers", "STAPLE", "action", "ADD");
        assertTrue(page(form).contains("STAPLE"));
    }

    @Test
    public void w15Licence() throws Exception {
        assertTrue(page(ADMIN + "/configure/license").contains("The payment system is not activated."));
    }

    @Test
    public void c1LandingRedirectsToVoucherRedemption() throws Exception {
        // Uses the cached customer session; the landing page redirects to voucher redemption.
        MvcResult landing = WebProgram.call(CUSTOMER, get(CUSTOMER + "/").session(customer())).andReturn();
        assertEquals(CUSTOMER + "/voucher-redemption", landing.getResponse().getRedirectedUrl());
    }

    @Test
    public void c2VoucherRedemption() throws Exception {
        // Makes sure a customer record for alice exists before her redemption page is shown.
        aliceCustomer();
        // The voucher of 6 is created through the service, so only the redemption runs through the
        // screen.
        root.getBean(com.bridalio.vault.voucher.VoucherAdministrationService.class).createVoucher("GIFT-C2", new java.math.BigDecimal("6"), null);
        String form = CUSTOMER + "/voucher-redemption";
        assertTrue(page(customer(), form).contains("Alice Smith"));
        // Redeeming through the form redirects to a page that shows the code and marks the voucher
        // REDEEMED in the database.
        String redeemed = follow(customer(), send(customer(), form, form, "voucherCode", "GIFT-C2"));
        assertTrue(redeemed, redeemed.contains("GIFT-C2"));
        assertEquals("REDEEMED", jdbc.queryForObject("select STATE from VOUCHER where CODE = 'GIFT-C2'", String.class));
    }

    @Test
    public void c3PayExActivationWithoutTheProviderIsRefused() throws Exception {
        MvcResult start = WebProgram.call(CUSTOMER, get(CUSTOMER + "/payex-activation/start").session(customer())
                ).andReturn();
        // The start URL redirects to the flow's first form, which carries the flow id in its
        // query.
        String form = start.getResponse().getRedirectedUrl();
        assertTrue(page(customer(), form).contains("name=\"activationEmail\""));
        // The flow id is everything after flowId= in that URL: x?flowId=abc gives abc. The refusal
        // page must name the payment provider.
        String refused = follow(customer(), send(customer(), form, CUSTOMER + "/payex-activation/activation-email",
                "flowId", form.replaceAll(".*flowId=", ""), "activationEmail", "alice@localhost", "next", ""));
        assertTrue(refused, refused.contains("PayEx"));
    }

    @Test
    public void q1QuotaSystemLoginIsRefusedWithoutTheLicence() throws Exception {
        String prefix = "/quota-system/admin";
        // Logs in directly rather than through login(), which requires a successful redirect and
        // would cache the session.
        MvcResult login = WebProgram.call(prefix, post(prefix + "/login").param("username", "admin").param("password", "admin123")
                ).andReturn();
        assertEquals(prefix + "/login?error", login.getResponse().getRedirectedUrl());
        // The session of the refused login is used to read the error page and its licence message.
        String page = page((MockHttpSession) login.getRequest().getSession(), prefix + "/login?error");
        assertTrue(page, page.contains("Your license does not allow this feature."));
    }

    @Test
    public void anEmptyRequiredFieldIsShownAsAnError() throws Exception {
        String form = ADMIN + "/manage/vouchers/generate";
        // With an empty amount the form comes back showing an error that starts with "amount: ".
        String page = follow(send(form, form, "count", "3", "amount", ""));
        assertTrue(page, page.contains("amount: "));
    }

    /** uploads the CSV on the voucher import page */
    private static MvcResult importVouchers(String csv) throws Exception {
        // Sends the CSV as the multipart part importFile, with a Referer of the import page, as
        // send does for plain forms.
        return WebProgram.call(ADMIN, fileUpload(ADMIN + "/manage/vouchers/import")
                .file(new MockMultipartFile("importFile", "v.csv", "text/csv", csv.getBytes(StandardCharsets.UTF_8)))
                .header("Referer", "http://localhost" + ADMIN + "/manage/vouchers/import").session(admin())).andReturn();
    }

    private static void assertRefusedByLicence(Runnable call) {
        // fail throws an AssertionError, which the catch does not take, so a call that is not
        // refused fails the test. Exceptions of any other type propagate as well.
        try {
            call.run();
            fail("not refused");
        } catch (IllegalInputException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Insufficient license"));
        }
    }

    /** a request of a browser to a stand-in: the body, or where a redirect leads */
    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a redirect's Location can be returned instead of the page
        // it points to.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the header sends the request. When a Location is present the body is not read.
        String location = connection.getHeaderField("Location");
        // The \A delimiter makes the whole body one token; an empty body makes next() throw.
        return location != null ? location : new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** a .docx whose table row is the Vouchers region with the code and expiration_date merge fields */
    private static byte[] voucherTemplate() throws Exception {
        String document = "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:tbl><w:tr>"
                + "<w:tc><w:p><w:fldSimple w:instr=\" MERGEFIELD TableStart:Vouchers \"/><w:fldSimple w:instr=\" MERGEFIELD code \">"
                + "<w:r><w:t>«code»</w:t></w:r></w:fldSimple></w:p></w:tc><w:tc><w:p><w:fldSimple w:instr=\" MERGEFIELD expiration_date \">"
                + "<w:r><w:t>«expiration_date»</w:t></w:r></w:fldSimple><w:fldSimple w:instr=\" MERGEFIELD TableEnd:Vouchers \"/></w:p></w:tc>"
                + "</w:tr></w:tbl><w:sectPr/></w:body></w:document>";
        // Packs the content-types part and the main document part into a zip.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            zip.write(("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Override PartName=\"/word/document.xml\""
                    + " ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(document.getBytes(StandardCharsets.UTF_8));
        }
        // The bytes are taken after the ZipOutputStream is closed, because closing writes the
        // archive's central directory.
        return out.toByteArray();
    }

    /**
     * Walks the entries up to word/document.xml. Scanner reads only that entry, because
     * ZipInputStream ends at the entry's end.
     */
    private static String mainPart(byte[] docx) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(docx));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().equals("word/document.xml")) {
                return new Scanner(zip, "UTF-8").useDelimiter("\\A").next();
            }
        }
        // A result without a main part fails the test with an AssertionError.
        throw new AssertionError("no word/document.xml");
    }

    /** starts the stand-in stubs/<name> on a free port */
    private static String aliceCustomer() throws Exception {
        // Finds alice's customer by LOOKUP_KEY. If none exists, a personal PAYMENT entitlement for
        // user alice with initial balance 5 creates her, and the lookup is repeated. Tests may
        // therefore call this in any order.
        List<String> guids = jdbc.queryForList("select GUID from CUSTOMER where LOOKUP_KEY = 'alice'", String.class);
        if (guids.isEmpty()) {
            String form = ADMIN + "/manage/entitlements/new";
            follow(send(form, form, "summary", "Staff", "type", "PAYMENT", "targetType", "PERSONAL", "userMappingValues", "alice",
                    "initialBalance", "5", "minimumBalance", "0"));
            guids = jdbc.queryForList("select GUID from CUSTOMER where LOOKUP_KEY = 'alice'", String.class);
        }
        return guids.get(0);
    }

    private static long apiUser(String name, String password) {
        // Hashes with the loginPasswordEncoder bean, using the name as salt, so the Basic login in
        // ping can verify it.
        String hash = root.getBean("loginPasswordEncoder", PasswordEncoder.class).encodePassword(password, name);
        long id = jdbc.queryForObject("select nextval('API_USER_SEQUENCE')", Long.class);
        // Inserts the user ENABLED with DELETED −1 and no failed logins. It is linked to role id
        // 2, which w02 shows as ROLE_API_MERCHANT.
        jdbc.update("insert into API_USER (ID, NAME, PASSWORD, STATE, DELETED, INVALID_LOGIN_COUNT) values (?, ?, ?, 'ENABLED', -1, 0)", id, name, hash);
        jdbc.update("insert into API_USER_ROLES (API_USER_ID, API_USER_ROLE_ID) values (?, 2)", id);
        return id;
    }

    /**
     * Returns only the HTTP status of a v2 ping: 200 for valid credentials, 401 otherwise in w02.
     */
    private static int ping(String user, String password) throws Exception {
        String basic = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        return WebProgram.call("/payment-system/api", get("/payment-system/api/v2/ping").header("Authorization", "Basic " + basic)
                ).andReturn().getResponse().getStatus();
    }

    /**
     * The argument may carry a where clause, as in "VOUCHER where AMOUNT = 7.5", since it is
     * appended to the query as is.
     */
    private static int count(String table) {
        return jdbc.queryForObject("select count(*) from " + table, Integer.class);
    }

    private static MockHttpSession admin() throws Exception {
        return login(ADMIN, "admin", "admin123");
    }

    private static MockHttpSession customer() throws Exception {
        return login(CUSTOMER, "alice", "alice123");
    }

    /**
     * The first call for a prefix posts the login and requires a redirect to prefix + "/". Later
     * calls return the cached session, whatever user and password they pass.
     */
    private static MockHttpSession login(String prefix, String user, String password) throws Exception {
        MockHttpSession session = sessions.get(prefix);
        if (session == null) {
            MvcResult result = WebProgram.call(prefix, post(prefix + "/login").param("username", user).param("password", password)
                    ).andExpect(status().is3xxRedirection()).andReturn();
            assertEquals(prefix + "/", result.getResponse().getRedirectedUrl());
            session = (MockHttpSession) result.getRequest().getSession();
            sessions.put(prefix, session);
        }
        return session;
    }

    private static String page(String url) throws Exception {
        return page(admin(), url);
    }

    /**
     * The prefix taken from the URL picks the servlet, and the response must be 200.
     */
    private static String page(MockHttpSession session, String url) throws Exception {
        String prefix = prefix(url);
        String body = WebProgram.call(prefix, get(url).session(session)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        // a template that fails is logged by the view and leaves the page cut short
        assertTrue(url + " is cut short: " + body, body.endsWith("</html>"));
        return body;
    }

    /** posts a form of the page "from" to "url" with the given name/value pairs */
    private static MvcResult send(String from, String url, String... params) throws Exception {
        return send(admin(), from, url, params);
    }

    /**
     * params holds name, value pairs read two at a time, so an odd count throws
     * ArrayIndexOutOfBoundsException. The Referer is the absolute URL of the page the form came
     * from.
     */
    private static MvcResult send(MockHttpSession session, String from, String url, String... params) throws Exception {
        String prefix = prefix(url);
        MockHttpServletRequestBuilder request = post(url).session(session).header("Referer", "http://localhost" + from);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return WebProgram.call(prefix, request).andReturn();
    }

    private static String follow(MvcResult result) throws Exception {
        return follow(admin(), result);
    }

    private static String follow(MockHttpSession session, MvcResult result) throws Exception {
        String target = result.getResponse().getRedirectedUrl();
        assertTrue("no redirect: " + result.getResponse().getStatus(), target != null);
        return page(session, target.replaceFirst("^http://localhost", ""));
    }

    /**
     * Keeps the first two path segments: /payment-system/admin/manage/x splits into "",
     * payment-system, admin, … and gives /payment-system/admin.
     */
    private static String prefix(String url) {
        String[] parts = url.split("/");
        return "/" + parts[1] + "/" + parts[2];
    }
}
