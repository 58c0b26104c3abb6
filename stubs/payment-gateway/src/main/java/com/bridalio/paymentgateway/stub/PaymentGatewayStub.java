// Stand-in for a payment gateway plugin, answering 001's PaymentGatewayPluginService over HTTP:
// POST /payment prepares a payment and answers the address of its checkout page in Location; GET /checkout?depositId=
// shows that page, where the customer pays or declines (then is sent to the returnUrl); GET /payment?depositId= answers
// the payment's state; GET /ping answers 200. Payments are kept in memory from the requests it got.
// Start: java -jar stubs/payment-gateway/target/payment-gateway-1.0-SNAPSHOT.jar [port, default 8091]
package com.bridalio.paymentgateway.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentGatewayStub {

    private static final Gson GSON = new Gson();

    private final Map<String, Payment> payments = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        PaymentGatewayStub gateway = new PaymentGatewayStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/ping", exchange -> respond(exchange, 200, "text/plain", "OK"));
        server.createContext("/payment", gateway::payment);
        server.createContext("/checkout", gateway::checkout);
        server.start();
        System.out.println("Payment gateway stand-in listening on port " + port);
    }

    private void payment(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            PaymentRequest request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    PaymentRequest.class);
            if (request == null || request.depositId == null || request.returnUrl == null || request.amount == null
                    || request.amount.signum() <= 0) {
                respond(exchange, 400, "text/plain", "depositId, returnUrl and a positive amount are required");
                return;
            }
            Payment payment = new Payment();
            payment.transactionId = UUID.randomUUID().toString();
            payment.description = request.description;
            payment.amount = request.amount;
            payment.currency = request.currency;
            payment.returnUrl = request.returnUrl;
            payments.put(request.depositId, payment);
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/checkout?depositId=" + URLEncoder.encode(request.depositId, "UTF-8"));
            respond(exchange, 201, "text/plain", "");
        } else {
            String depositId = parameters(exchange.getRequestURI().getRawQuery()).get("depositId");
            if (depositId == null) {
                respond(exchange, 400, "text/plain", "depositId is required");
                return;
            }
            Payment payment = payments.get(depositId);
            respond(exchange, 200, "application/json", GSON.toJson(payment != null ? payment : new Payment("UNKNOWN")));
        }
    }

    private void checkout(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> parameters = parameters(post
                ? new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()
                : exchange.getRequestURI().getRawQuery());
        String depositId = parameters.get("depositId");
        Payment payment = depositId == null ? null : payments.get(depositId);
        if (payment == null) {
            respond(exchange, 404, "text/plain", "Unknown payment");
        } else if (post) {
            String result = parameters.get("result");
            if (!"SUCCESSFUL".equals(result) && !"DECLINED".equals(result)) {
                respond(exchange, 400, "text/plain", "result must be SUCCESSFUL or DECLINED");
                return;
            }
            if (payment.isOpen()) {
                payment.paymentState = result;
            }
            exchange.getResponseHeaders().set("Location", payment.returnUrl);
            respond(exchange, 303, "text/plain", "");
        } else {
            if (payment.isOpen()) {
                payment.paymentState = "PENDING";
            }
            String buttons = !payment.isOpen() ? "" : "<form method=\"post\" action=\"/checkout\">"
                    + "<input type=\"hidden\" name=\"depositId\" value=\"" + html(depositId) + "\">"
                    + "<button name=\"result\" value=\"SUCCESSFUL\">Pay</button> "
                    + "<button name=\"result\" value=\"DECLINED\">Decline</button></form>";
            respond(exchange, 200, "text/html", "<html><body><h1>Payment gateway</h1><p>" + html(payment.description)
                    + ": " + payment.amount + " " + html(payment.currency) + "</p><p>State: " + payment.paymentState
                    + "</p>" + buttons + "</body></html>");
        }
    }

    private static Map<String, String> parameters(String encoded) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                        nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
        }
        return parameters;
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What 001 sends in POST /payment (its "language" is not used). */
    private static class PaymentRequest {
        String depositId;
        BigDecimal amount;
        String currency;
        String description;
        String returnUrl;
    }

    /** A payment; only the state, transaction id and description are answered (001's Payment). */
    private static class Payment {
        String paymentState = "NEW";
        String transactionId;
        String description;
        transient BigDecimal amount;
        transient String currency;
        transient String returnUrl;

        Payment() {
        }

        Payment(String paymentState) {
            this.paymentState = paymentState;
        }

        boolean isOpen() {
            return "NEW".equals(paymentState) || "PENDING".equals(paymentState);
        }
    }
}
