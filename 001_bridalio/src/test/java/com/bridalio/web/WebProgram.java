/*
 * Boots the web application in-process for tests by reading web.xml: context parameters go into a
 * MockServletContext, the root context is loaded through ContextLoader, every filter is created
 * and initialised, and each servlet gets its own XmlWebApplicationContext, a child of the root,
 * wrapped in a MockMvc and keyed by its url-prefix. External services run as separate java -jar
 * processes started by stub. start launches one of them itself before any context exists, call
 * routes a request to the MockMvc for a prefix, and stop closes the root context and destroys the
 * processes. All state is static and shared.
 */
package com.bridalio.web;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The program as its web.xml starts it, for the web tests: the root context (with ProfileActivator), the filters in
 * their order, and one context per DispatcherServlet, each driven through MockMvc. The stand-ins it talks to run as
 * processes from their jars.
 */
final class WebProgram {

    /**
     * Null until start runs; every servlet context created in start uses it as parent.
     */
    static WebApplicationContext root;

    /**
     * Keyed by "/" plus the servlet's url-prefix init parameter, e.g. "/payment-system/admin".
     */
    private static final Map<String, MockMvc> servlets = new HashMap<>();
    /**
     * Every process launched by stub; stop destroys them all.
     */
    private static final List<Process> stubs = new ArrayList<>();
    /**
     * Null until start creates it; stop checks it so a start that failed early can still be
     * stopped.
     */
    private static ContextLoader contextLoader;
    private static MockServletContext servletContext;

    private WebProgram() {
    }

    /** Starts stubs/NAME on a free port and returns the port. */
    static int stub(String name) throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the child
        // process can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The jar path is relative to the working directory and the port is the jar's only
        // argument; inheritIO sends the child's output to the test's own console.
        stubs.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
                "../stubs/" + name + "/target/" + name + "-1.0-SNAPSHOT.jar", String.valueOf(port)).inheritIO().start());
        // Polls until a connection succeeds: 101 attempts with 100 sleeps of 200 ms, so after
        // about 20 seconds the last IOException is rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                return port;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Starts the SafeQ stand-in and the program against it. */
    static void start() throws Exception {
        // Set before any context is created, so the stub's address is already in the system
        // properties when the contexts start.
        System.setProperty("safeq.messaging.address", "tcp://localhost:" + stub("safeq"));
        Element webApp = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml")).getDocumentElement();
        // FileSystemResourceLoader resolves resource paths on disk, under src/main/webapp relative
        // to the working directory.
        servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        for (Element param : children(webApp, "context-param")) {
            servletContext.addInitParameter(text(param, "param-name"), text(param, "param-value"));
        }
        contextLoader = new ContextLoader();
        root = contextLoader.initWebApplicationContext(servletContext);
        List<Filter> filters = new ArrayList<>();
        // Filters are kept in document order and the same list goes to every MockMvc;
        // filter-mapping entries are not read.
        for (Element element : children(webApp, "filter")) {
            MockFilterConfig config = new MockFilterConfig(servletContext, text(element, "filter-name"));
            for (Element param : children(element, "init-param")) {
                config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
            }
            // Needs a public no-argument constructor on the filter class.
            Filter filter = (Filter) Class.forName(text(element, "filter-class")).newInstance();
            filter.init(config);
            filters.add(filter);
        }
        for (Element servlet : children(webApp, "servlet")) {
            MockServletConfig config = new MockServletConfig(servletContext, text(servlet, "servlet-name"));
            for (Element param : children(servlet, "init-param")) {
                config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
            }
            XmlWebApplicationContext context = new XmlWebApplicationContext();
            // The parent is set before refresh so the servlet's beans can use the root's beans.
            context.setParent(root);
            context.setServletContext(servletContext);
            context.setServletConfig(config);
            // Same namespace a DispatcherServlet would use for a servlet of this name.
            context.setNamespace(config.getServletName() + "-servlet");
            context.setConfigLocation(config.getInitParameter("contextConfigLocation"));
            context.refresh();
            servlets.put("/" + config.getInitParameter("url-prefix"),
                    MockMvcBuilders.webAppContextSetup(context).addFilters(filters.toArray(new Filter[0])).build());
        }
    }

    static void stop() {
        if (contextLoader != null) {
            contextLoader.closeWebApplicationContext(servletContext);
        }
        stubs.forEach(Process::destroy);
    }

    /** Sends the request to the servlet of the URL prefix (e.g. /payment-system/admin). */
    static ResultActions call(String prefix, MockHttpServletRequestBuilder request) throws Exception {
        // Setting servletPath lets Spring map the rest of the URI relative to the prefix; an
        // unregistered prefix gives null here and a NullPointerException.
        return servlets.get(prefix).perform(request.servletPath(prefix));
    }

    private static List<Element> children(Element parent, String name) {
        // getElementsByTagName matches descendants at any depth, not only direct children, in
        // document order.
        NodeList nodes = parent.getElementsByTagName(name);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static String text(Element parent, String name) {
        // Takes the first match; a missing element makes item(0) null and throws
        // NullPointerException.
        return parent.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
