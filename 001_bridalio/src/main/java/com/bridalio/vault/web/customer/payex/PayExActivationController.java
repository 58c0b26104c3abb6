/*
 * Runs a multi-step PayEx account activation wizard whose per-user progress lives in the HTTP
 * session. Two session attributes, a map of flow models keyed by id and an id counter, come from
 * the @ModelAttribute factory methods and are kept by @SessionAttributes. GET /start allocates a
 * flow id and redirects to the email page with that flowId. Each later request looks up the flow
 * by id and checks the page's state name against the flow's current state before it acts. Posting
 * the email pre-registers the user and advances the flow, posting the password registers the
 * account, and posting back steps the flow backward.
 */
package com.bridalio.vault.web.customer.payex;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.FlowException;
import com.bridalio.vault.exception.InvalidFlowIdException;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderRegistrar;
import com.bridalio.vault.service.paymentsystem.ExternalPaymentProviderException;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.customer.payex.flow.PayExFlowState;
import com.bridalio.vault.web.customer.payex.model.PayExFlowModel;
import com.bridalio.quota.web.util.BindingResultPreservingHandlerAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

@Controller
@SessionAttributes({PayExActivationController.PAYEX_FLOWS, PayExActivationController.FLOW_ID_COUNTER})
@RequestMapping("/payex-activation")
public class PayExActivationController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PayExActivationController.class);

    static final String PAYEX_FLOWS = "payexFlows";
    static final String FLOW_ID_COUNTER = "flowIdCounter";

    // SpEL compares the configured payment system type when the bean is injected, so the flag is
    // true only for the value 'external-payment-system'.
    @Value("#{'${paymentSystem.type}' == 'external-payment-system'}")
    private boolean isUsedExternalPaymentSystem;

    // Optional dependency that may stay null; every method that reads it checks for null first.
    @Autowired(required = false)
    private PaymentProviderFactory paymentProviderFactory;


    // Renders the email page directly without creating a flow; only the /start handler allocates a
    // flow id.
    @RequestMapping(method = RequestMethod.GET)
    public String payexActivationStart() {
        return "customer/payex-activation/activation-email";
    }

    @RequestMapping(value = "/payex-activated", method = RequestMethod.GET)
    public String payexActivated() {
        return "customer/payex-activation/payex-activated";
    }

    @RequestMapping(value = "/start", method = RequestMethod.GET)
    public String payexActivationStart(@ModelAttribute(FLOW_ID_COUNTER) AtomicLong flowIdCounter,
                                       @ModelAttribute(PAYEX_FLOWS) Map<Long, PayExFlowModel> payexFlows,
                                       Model model,
                                       SimpleUserDetails user) {
        // A user whose account is already connected skips flow creation and goes straight to the
        // activated page.
        if (isPayexActivated(user.getUsername())) {
            return "servletRelative:/payex-activation/payex-activated";
        }

        // The counter starts at zero, so incrementAndGet hands out 1, 2, 3 and so on. These ids
        // are unique only within the session that owns the counter.
        PayExFlowModel flowModel = registerNewFlowModel(flowIdCounter.incrementAndGet(), payexFlows);

        model.asMap().remove(FLOW_ID_COUNTER);

        return "servletRelative:/payex-activation/activation-email?flowId=" + flowModel.getId();
    }

    // Shows the page of any wizard step. The path segment must name the flow's current state, so
    // typing another step's URL sends the user back to /start.
    @RequestMapping(value = "/{flowState}", method = RequestMethod.GET, params = {"flowId"})
    public String payex(@PathVariable String flowState,
                        @RequestParam Long flowId,
                        @ModelAttribute(PAYEX_FLOWS) Map<Long, PayExFlowModel> payexFlows,
                        Model model, HttpServletRequest request) {

        // A blank path segment cannot map to any state, so the flow restarts.
        if (StringUtils.isBlank(flowState)) {
            return "servletRelative:/payex-activation/start";
        }

        PayExFlowModel flowModel;

        // The helpers have already logged the unknown id or wrong state and put it in the flash
        // map before throwing, so the only job left here is to restart the flow.
        try {
            flowModel = getFlowModel(flowId, payexFlows, request);
            checkValidState(flowState, flowModel.getState(), request);
        } catch (FlowException e) {
            return "servletRelative:/payex-activation/start";
        }

        //navigation
        model.addAttribute("flowId", flowModel.getId());

        //data
        model.addAttribute("payex", flowModel.getPayex());
        model.addAttribute("state", flowModel.getState());

        //metadata
        model.addAttribute("formUrl", "/" + flowPageUrl(flowModel.getState()));
        // View flags come from the injected provider setup, not from the flow, and are computed
        // again on every render.
        model.addAttribute("isDepositSupported", supportPaymentProviderDeposit());
        model.addAttribute("isPayexUsed", isUsedPayexPaymentProvider());

        // The view name follows the enum constant, so ACTIVATION_PASSWORD renders
        // customer/payex-activation/activation-password.
        return flowPage(flowModel.getState());
    }

    @RequestMapping(value = "/activation-result", method = RequestMethod.GET)
    public String activationResult() {
        return "customer/payex-activation/activation-result";
    }

    // Handles the email step's "next" button. The flow id arrives as a request parameter and must
    // match a flow in this session's map.
    @RequestMapping(value = "/activation-email", method = RequestMethod.POST, params = {"next"})
    public String enterPayExEmail(String activationEmail,
                                  @RequestParam Long flowId,
                                  @ModelAttribute(PAYEX_FLOWS) Map<Long, PayExFlowModel> payexFlows,
                                  HttpServletRequest request,
                                  Model model,
                                  SimpleUserDetails user) {

        PayExFlowModel flowModel;

        try {
            flowModel = getFlowModel(flowId, payexFlows, request);
            // The page name is fixed, so this step runs only while the flow is in
            // ACTIVATION_EMAIL.
            checkValidState( "activation-email", flowModel.getState(), request);
        } catch (FlowException e) {
            return "servletRelative:/payex-activation/start";
        }

        // The email is stored on the flow before preRegister is called, so it stays saved even if
        // registration fails. setForwardState runs only after both succeed, so any failure
        // redirects back to the email page with the error in the flash map. A non-business
        // exception is wrapped so it still yields a user-facing message.
        try {
            setActivationEmail(activationEmail, flowModel);
            getPaymentProviderRegistrar().preRegister(user.getUsername(), activationEmail);
            flowModel.setForwardState();
        } catch (BusinessException e) {
            logAndReportBusinessException(e, request);
        } catch (Exception e) {
            logAndReportBusinessException(new ExternalPaymentProviderException(e), request);
        }

        return redirectWithFlowId(flowModel.getState(), flowId, model);
    }

    @RequestMapping(value = "/activation-password", method = RequestMethod.POST, params = {"next"})
    public String enterPayExPassword(String activationPassword,
                                     @RequestParam Long flowId,
                                     @ModelAttribute(PAYEX_FLOWS) Map<Long, PayExFlowModel> payexFlows,
                                     BindingResult errors,
                                     HttpServletRequest request,
                                     Model model,
                                     RedirectAttributes attributes) {
        // Binding errors are handled before the flow is looked up. They are carried across the
        // redirect back to the password page.
        if (errors.hasErrors()) {
            preserveBindingResult(errors, attributes);
            return redirectWithFlowId(PayExFlowState.ACTIVATION_PASSWORD, flowId, model);
        }

        PayExFlowModel flowModel;

        try {
            flowModel = getFlowModel(flowId, payexFlows, request);
            checkValidState( "activation-password", flowModel.getState(), request);
        } catch (FlowException e) {
            return "servletRelative:/payex-activation/start";
        }

        // On success the flow state is not advanced; the user goes straight to the result page. On
        // any exception control falls through to redirect back to the current step.
        try {
            flowModel.getPayex().setActivationPassword(activationPassword);
            getPaymentProviderRegistrar().register(flowModel.getPayex().getActivationEmail(), activationPassword);
            ControllerUtilities.reportSuccess(L10n.messageId("PayEx provider was activated."), new Object[0]);
            return "servletRelative:/payex-activation/activation-result";
        } catch (BusinessException e) {
            logAndReportBusinessException(e, request);
        } catch (Exception e) {
            logAndReportBusinessException(new ExternalPaymentProviderException(e), request);
        }

        return redirectWithFlowId(flowModel.getState(), flowId, model);
    }

    // Any step's "back" button posts here. The path must match the flow's current state before the
    // flow moves one step back.
    @RequestMapping(value = "/{pageState}", method = RequestMethod.POST, params = {"back"})
    public String backHandler(
            @PathVariable String pageState,
            @RequestParam Long flowId,
            @ModelAttribute(PAYEX_FLOWS) Map<Long, PayExFlowModel> payexFlows,
            HttpServletRequest request,
            Model model) {

        PayExFlowModel flowModel;

        try {
            flowModel = getFlowModel(flowId, payexFlows, request);
            checkValidState( pageState, flowModel.getState(), request);
        } catch (FlowException e) {
            return "servletRelative:/payex-activation/start";
        }

        flowModel.setBackState();
        return redirectWithFlowId(flowModel.getState(), flowId, model);
    }

    // Spring runs this factory only while the session holds no attribute of this name. After that,
    // every handler receives the same map from the session.
    @ModelAttribute(PAYEX_FLOWS)
    public Map<Long, PayExFlowModel> createSessionStore() {
        return new ConcurrentHashMap<>();
    }

    // Created like the flow map, once per session, so each session numbers its flows
    // independently.
    @ModelAttribute(FLOW_ID_COUNTER)
    public AtomicLong flowIdCounter() {
        return new AtomicLong();
    }

    // True only when all three hold: the external payment system is configured, a factory is
    // present, and its provider implements PaymentProviderRegistrar. The casts below depend on
    // this check.
    public boolean isUsedPayexPaymentProvider() {
        return isUsedExternalPaymentSystem && paymentProviderFactory != null &&
                paymentProviderFactory.getPaymentProvider() instanceof PaymentProviderRegistrar;
    }

    // When the provider is not a PayEx registrar, the user counts as not activated, so /start
    // always creates a flow.
    public boolean isPayexActivated(String username) {
        if (isUsedPayexPaymentProvider()) {
            return ((PaymentProviderRegistrar) paymentProviderFactory.getPaymentProvider()).isAccountConnected(username);
        }
        return false;
    }

    // Calling this without a PayEx registrar throws. The step handlers catch and report that
    // exception like any other provider failure.
    private PaymentProviderRegistrar getPaymentProviderRegistrar() {
        if (isUsedPayexPaymentProvider()) {
            return (PaymentProviderRegistrar) paymentProviderFactory.getPaymentProvider();
        } else {
            throw new ExternalPaymentProviderException("External payment system provider is not PayEx.");
        }
    }

    private void setActivationEmail(String activationEmail, PayExFlowModel flowModel) {
        LOGGER.debug("Attempting to set activationEmail[{}] to PayEx flow [{}].", activationEmail, flowModel.getId());
        checkValidActivationEmail(activationEmail);
        flowModel.getPayex().setActivationEmail(activationEmail);
    }

    // A blank email is rejected here, before it is stored on the flow or sent to the provider.
    private void checkValidActivationEmail(String activationEmail) {
        Validate.notBlank(activationEmail, ErrorMessageKey.BLANK_ARGUMENT, "Activation email canot be blank.");
    }

    // Converts the page name to a state and compares it with the flow's state. For example,
    // "activation-email" becomes ACTIVATION_EMAIL. A name with no matching constant makes valueOf
    // throw IllegalArgumentException, which is reported as an unknown state. Both failures are
    // reported in the flash map before the FlowException is thrown.
    private void checkValidState(String pageState, PayExFlowState flowState, HttpServletRequest request) {
        try {
            PayExFlowState state = convertPageStateToFlowState(pageState);
            if (state != flowState) {
                FlowException e = new FlowException(String.format("Flow should be in state [%s] but expected is [%s].",
                        convertPageStateToFlowState(pageState),
                        flowState), ErrorMessageKey.INVALID_FLOW_STATE);
                logAndReportBusinessException(e, request);
                throw e;
            }
        } catch (IllegalArgumentException e) {
            FlowException unknownState = new FlowException(String.format("Flow state for page [%s] does not exist.", pageState), ErrorMessageKey.INVALID_FLOW_STATE);
            logAndReportBusinessException(unknownState, request);
            throw unknownState;
        }
    }

    // A missing flowId parameter and an id not in this session's map are both treated as an
    // invalid flow. Both are reported before throwing.
    private PayExFlowModel getFlowModel(Long flowId, Map<Long, PayExFlowModel> payexFlows, HttpServletRequest request) {
        if (flowId == null || !payexFlows.containsKey(flowId)) {
            InvalidFlowIdException e = new InvalidFlowIdException(String.format("The payex flow [%s] does not exist in session", flowId), ErrorMessageKey.LICENSE_INVALID_FLOW);
            logAndReportBusinessException(e, request);
            throw e;
        }
        return payexFlows.get(flowId);
    }

    private String flowPage(PayExFlowState state) {
        String flowPage = convertFlowStateToPageName(state);
        return "customer/payex-activation/" + flowPage;
    }

    private String flowPageUrl(PayExFlowState state) {
        String flowPage = convertFlowStateToPageName(state);
        return "payex-activation/" + flowPage;
    }

    private PayExFlowState convertPageStateToFlowState(String pageState) {
        // Page names use lowercase with hyphens, so "activation-password" becomes
        // ACTIVATION_PASSWORD. convertFlowStateToPageName below does the reverse.
        return PayExFlowState.valueOf(pageState.toUpperCase().replaceAll("-", "_"));
    }

    private String convertFlowStateToPageName(PayExFlowState state) {
        return state.name().toLowerCase().replaceAll("_", "-");
    }

    private String redirectWithFlowId(PayExFlowState state, Long flowId, Model model) {
        // The returned target has {flowState} and {flowId} placeholders, and these two model
        // attributes supply their values. For example, ACTIVATION_EMAIL with id 3 yields
        // /payex-activation/activation-email?flowId=3.
        model.addAttribute("flowState", convertFlowStateToPageName(state));
        model.addAttribute("flowId", flowId);
        return "servletRelative:/payex-activation/{flowState}?flowId={flowId}";
    }

    private PayExFlowModel registerNewFlowModel(long flowId, Map<Long, PayExFlowModel> payexFlows) {
        // A new flow starts in whatever state the PayExFlowModel constructor sets. Putting it
        // under an id already in the map would replace the older flow.
        PayExFlowModel newPayExFlowModel = new PayExFlowModel(flowId);
        payexFlows.put(newPayExFlowModel.getId(), newPayExFlowModel);
        LOGGER.debug("New payex flow [{}] was created.", newPayExFlowModel.getId());
        return newPayExFlowModel;
    }

    private boolean supportPaymentProviderDeposit() {
        return paymentProviderFactory != null && paymentProviderFactory.getBalanceManagementProvider() != null &&
                paymentProviderFactory.getBalanceManagementProvider().supportsDeposits();
    }

    /**
     * Keeps the binding errors available after the redirect.
     */
    private void preserveBindingResult(BindingResult bindingResult, RedirectAttributes redirectAttributes) {
        BindingResultPreservingHandlerAdapter.preserveBindingResult(bindingResult, redirectAttributes);
    }

    private void reportBusinessException(BusinessException e, HttpServletRequest request) {
        // The message is translated now and stored in the output flash map under the
        // infrastructure BusinessException class name. It therefore survives the redirect that
        // follows and can be shown on the next page.
        FlashMap flashMap = RequestContextUtils.getOutputFlashMap(request);
        flashMap.put(com.bridalio.appinfrastructure.business.BusinessException.class.getName(),
                L10n.tr(e.getMessageId(), e.getArgs()));
    }

    private void logAndReportBusinessException(BusinessException e, HttpServletRequest request) {
        // Logged at info level, because these are expected user or flow errors and not server
        // faults.
        LOGGER.info(e.getMessage());
        reportBusinessException(e, request);
    }

}
