/*
 * Builds a payment-provider plugin jar into a temporary catalina.base, starts the program as an
 * external payment system, and drives an activation flow through MockMvc calls that share one
 * session. The setup compiles the plugin sources against target/classes with the system Java
 * compiler, packs the class tree into a jar under payment-provider, and sets three system
 * properties before WebProgram.start. The test logs in and follows each redirect from the start
 * step through the e-mail and password forms to the result page. It then checks that starting
 * again returns to the e-mail form, calls a static method on the loaded provider class by
 * reflection, and expects the connected page. redirect and page both attach the logged-in session,
 * so login and flow state carry across calls.
 */
package com.bridalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * C3: the PayEx activation flow of the program run as an external payment system (paymentSystem.type and its profile
 * given as system properties) with the stubs/payex-provider plugin in ${catalina.base}/payment-provider. The reactor
 * builds that jar after 001, so the test builds it from the stand-in's sources.
 */
public class PayExActivationTest {

    private static final String CUSTOMER = "/payment-system/customer";

    @BeforeClass
    public static void startProgram() throws Exception {
        Path base = Files.createTempDirectory("catalina-base");
        Path classes = Files.createDirectories(base.resolve("classes"));
        // Compiling against target/classes lets the plugin use the program's own classes; "-d"
        // writes the class files under the temporary classes directory.
        List<String> javac = new ArrayList<>(Arrays.asList("-d", classes.toString(), "-cp", "target/classes"));
        try (Stream<Path> sources = Files.list(Paths.get("../stubs/payex-provider/src/main/java/com/bridalio/payex"))) {
            javac.addAll(sources.map(Path::toString).collect(Collectors.toList()));
        }
        // The compiler returns 0 on success; the null arguments make it use the standard input,
        // output and error streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));
        Files.createDirectories(base.resolve("payment-provider"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(base.resolve("payment-provider/payex-provider.jar")));
             Stream<Path> files = Files.walk(classes)) {
            // Files.walk yields the root directory first, and skip(1) drops it; the cast lets the
            // stream's iterator drive a for-each loop.
            for (Path file : (Iterable<Path>) files.skip(1)::iterator) {
                // Jar entry names use forward slashes and directory entries end in "/", so the
                // relative path is rewritten on any platform.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
                jar.putNextEntry(new ZipEntry(Files.isDirectory(file) ? name + "/" : name));
                if (!Files.isDirectory(file)) {
                    jar.write(Files.readAllBytes(file));
                }
            }
        }
        // These three properties are read when the program starts, so they must be set before
        // WebProgram.start.
        System.setProperty("catalina.base", base.toString());
        System.setProperty("paymentSystem.type", "external-payment-system");
        System.setProperty("spring.profiles.active", "external-payment-system");
        WebProgram.start();
    }

    @AfterClass
    public static void stopProgram() {
        WebProgram.stop();
    }

    @Test
    public void c3PayExActivationFromStartToResult() throws Exception {
        // Logs in once and keeps the resulting session for every later call; the cast is needed
        // because getSession returns an HttpSession.
        MockHttpSession alice = (MockHttpSession) WebProgram.call(CUSTOMER, post(CUSTOMER + "/login")
                .param("username", "alice").param("password", "alice123")).andReturn().getRequest().getSession();
        String emailPage = redirect(alice, get(CUSTOMER + "/payex-activation/start"));
        // Removes everything up to "flowId=", leaving the flow ID that each later form post must
        // send back.
        String flowId = emailPage.replaceAll(".*flowId=", "");
        assertTrue(page(alice, emailPage).contains("name=\"activationEmail\""));

        // Posts the e-mail with the flow ID; the redirect leads to the password page, which must
        // echo the address.
        String passwordPage = redirect(alice, post(CUSTOMER + "/payex-activation/activation-email")
                .param("flowId", flowId).param("activationEmail", "alice@example.com").param("next", ""));
        assertTrue(page(alice, passwordPage).contains("alice@example.com"));
        String resultPage = redirect(alice, post(CUSTOMER + "/payex-activation/activation-password")
                .param("flowId", flowId).param("activationPassword", "payex-pw").param("next", ""));
        assertTrue(page(alice, resultPage).contains("PayEx provider was activated."));

        // the billing stand-in keeps the account unconnected: the flow starts again, until the test's own call connects it
        assertTrue(redirect(alice, get(CUSTOMER + "/payex-activation/start")).contains("/payex-activation/activation-email?flowId="));
        Object provider = WebProgram.root.getBean(PaymentProviderFactory.class).getPaymentProvider();
        // invoke with a null target works only because setAccountConnected is static; reflection
        // is needed because the class comes from the plugin jar, not from the test's compile
        // classpath.
        provider.getClass().getMethod("setAccountConnected", String.class, boolean.class).invoke(null, "alice", true);
        String activated = redirect(alice, get(CUSTOMER + "/payex-activation/start"));
        assertTrue(page(alice, activated).contains("Your PayEx account is connected."));
    }

    private static String redirect(MockHttpSession session, MockHttpServletRequestBuilder request) throws Exception {
        String target = WebProgram.call(CUSTOMER, request.session(session)).andReturn().getResponse().getRedirectedUrl();
        assertTrue("no redirect", target != null);
        return target.replaceFirst("^http://localhost", "");
    }

    /**
     * Returns the response body as a string for the content checks.
     */
    private static String page(MockHttpSession session, String url) throws Exception {
        return WebProgram.call(CUSTOMER, get(url).session(session)).andReturn().getResponse().getContentAsString();
    }
}
