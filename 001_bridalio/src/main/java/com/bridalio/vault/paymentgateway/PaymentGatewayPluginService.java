package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

class PaymentGatewayPluginService {

    private static Logger LOGGER = LoggerFactory.getLogger(PaymentGatewayPluginService.class);

    private ConfigurationService configuration;
    private RestTemplate restTemplate;

    @Autowired
    PaymentGatewayPluginService(ConfigurationService configuration) throws Exception {
        this.configuration = configuration;
        this.restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory(createHttpClient()));
    }

    /**
     * Asks a specific payment gateway to prepare a payment and returns a URL
     * to which the user should be redirected to complete the payment.
     * <p>
     * Throws a {@code PaymentGatewayPluginException} if the payment could not be prepared
     * or the payment gateway is not reachable.
     *
     * @param paymentGateway The payment gateway for which to prepare the payment.
     * @param depositId The deposit ID set for the payment.
     * @param amount The amount to deposit
     * @param description Description of the deposit
     * @param returnUrl The URL to which the user should be redirected after the payment is completed (or is canceled).
     * @param locale    A locale used for language preference.
     *
     * @return The URL to which user should be redirected.
     */
    String preparePayment(PaymentGateway paymentGateway, String depositId, BigDecimal amount, String description, String returnUrl, Locale locale) {
        LOGGER.debug("Attempting to prepare payment gateway payment [gateway: {}, depositId: {}]", paymentGateway, depositId);
        validatePreparePayment(paymentGateway, depositId, amount, returnUrl);

        try {
            final Map<String, Object> request = new HashMap<>();
            request.put("depositId", depositId);
            request.put("amount", amount);
            request.put("currency", configuration.getProperty(ConfigurationProperties.CURRENCY));
            request.put("description", description);
            request.put("returnUrl", returnUrl);
            request.put("language", locale);
            final String location = restTemplate.postForLocation(paymentGateway.getUrl() + "/payment", new HttpEntity<>(request)).toString();
            LOGGER.debug("Payment gateway payment prepared [gateway: {}, depositId: {}, redirectUrl:{}]", paymentGateway.getName(), depositId, location);
            return location;
        } catch (HttpStatusCodeException ex) {
            switch (ex.getStatusCode()) {
                case BAD_REQUEST:
                    throw new PaymentGatewayPluginException(ex, "Bad request", ErrorMessageKey.PAYMENT_GATEWAY_UNSUPPORTED_AMOUNT);
                default:
                    throw new PaymentGatewayPluginException(ex, "Could not prepare payment gateway payment", ErrorMessageKey.PAYMENT_GATEWAY_INTEGRATION_FAILURE);
            }
        } catch (RestClientException ex) {
            throw new PaymentGatewayPluginException(ex, "Could not prepare payment gateway payment", ErrorMessageKey.PAYMENT_GATEWAY_INTEGRATION_FAILURE);
        }
    }

    /**
     * Query the state of a payment with a given {@code depositId}.
     *
     * @param paymentGateway The payment gateway on which to query the payment state.
     * @param depositId The deposit ID of the payment being queried.
     *
     * @return The details of the payment.
     */
    Payment getPayment(PaymentGateway paymentGateway, String depositId) {
        LOGGER.debug("Attempting to retrieve payment state [gateway: {}, depositId: {}]", paymentGateway, depositId);
        validateGetPayment(paymentGateway, depositId);

        try {
            final Map<String, Object> request = new HashMap<>();
            request.put("depositId", depositId);
            final Payment payment = restTemplate.getForObject(paymentGateway.getUrl() + "/payment?depositId={depositId}", Payment.class, request);
            LOGGER.debug("Payment retrieved [{}]", payment);
            return payment;
        } catch (RestClientException e) {
            throw new PaymentGatewayPluginException(e, "Could not retrieve payment gateway payment status", ErrorMessageKey.PAYMENT_GATEWAY_INTEGRATION_FAILURE);
        }
    }

    /**
     * Checks if the payment gateway integration is available.
     * <p>
     * Throws a {@code PaymentGatewayPluginException} if the payment gateway integration is not reachable
     * or does not answer with status OK.
     *
     * @param paymentGateway The payment gateway to ping.
     */
    void pingIntegration(PaymentGateway paymentGateway) {
        LOGGER.debug("Attempting to ping payment gateway integration [gateway: {}]", paymentGateway);
        Validate.isTrue(paymentGateway != null, "'paymentGateway' cannot be null");

        try {
            ResponseEntity<Void> response = restTemplate.getForEntity(paymentGateway.getUrl() + "/ping", Void.class);
            if (response.getStatusCode() != HttpStatus.OK) {
                throw new PaymentGatewayPluginException("Payment gateway integration accessible but experiences problems", ErrorMessageKey.PAYMENT_GATEWAY_INTEGRATION_FAILURE);
            }
        } catch (RestClientException ex) {
            throw new PaymentGatewayPluginException(ex, "Could not ping payment gateway integration", ErrorMessageKey.PAYMENT_GATEWAY_INTEGRATION_FAILURE);
        }
    }

    private HttpClient createHttpClient() throws Exception {
        return HttpClientBuilder
                .create()
                .setSSLHostnameVerifier(new NoopHostnameVerifier()) // ignore hostname verification
                .setSSLContext(SSLContexts.custom()
                .loadTrustMaterial(
                        loadTrustStore(),
                        null)
                .build())
                .build();
    }

    private KeyStore loadTrustStore() throws Exception {
        final KeyStore trustStore = KeyStore.getInstance("jks");
        final InputStream is = getClass().getResourceAsStream("/truststore.jks");
        trustStore.load(is, "TRUSTSTORE_PASSWORD".toCharArray());
        return trustStore;
    }

    private void validatePreparePayment(PaymentGateway paymentGateway, String depositId, BigDecimal amount, String returnUrl) {
        validateGetPayment(paymentGateway, depositId);
        Validate.isTrue(amount != null, "'amount' cannot be null");
        Validate.isTrue(returnUrl != null, "'returnUrl' cannot be null");
    }

    private void validateGetPayment(PaymentGateway paymentGateway, String depositId) {
        Validate.isTrue(paymentGateway != null, "'paymentGateway' cannot be null");
        Validate.isTrue(depositId != null, "'depositId' cannot be null");
    }

}
