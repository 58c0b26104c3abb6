/*
 * Serves the customer voucher page. GET either redirects to PayEx activation, when a provider
 * factory exists but takes no deposits, or fills the Spring model with the balance, virtual
 * accounts, configuration values and debts grouped per merchant. POST redeems a code and redirects
 * back to GET. The optional factory and the external-system flag drive both provider checks, which
 * GET uses to route and to set view flags. A missing customer account still renders the page, with
 * hasCustomerAccount set to false.
 */
package com.bridalio.vault.web.customer.voucher;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderRegistrar;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.paymentsystem.ExternalPaymentProviderException;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.voucher.VoucherService;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.apiuser.model.DebtsApiUserModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerDebtModel;
import com.bridalio.vault.web.customer.voucher.model.CustomerAccountModel;
import com.bridalio.vault.web.util.Metadata;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Voucher redemption page for customer
 */
@Controller
@RequestMapping("/voucher-redemption")
public class VoucherRedemptionController {

    private static final Logger LOGGER = LoggerFactory.getLogger(VoucherRedemptionController.class);

    /**
     * This is true only when paymentSystem.type equals external-payment-system; the SpEL
     * comparison is evaluated at injection.
     */
    @Value("#{'${paymentSystem.type}' == 'external-payment-system'}")
    private boolean isUsedExternalPaymentSystem;

    /**
     * This is an optional bean, so it may be null, and every use below checks for null first.
     */
    @Autowired(required = false)
    private PaymentProviderFactory paymentProviderFactory;

    @Autowired
    private CustomerService customerService;

    @Autowired
    private PersonalDepositAndWithdrawalService personalDepositAndWithdrawalService;

    @Autowired
    private ApiUserAdministrationService merchantAdministrationService;

    @Autowired
    private CustomerAdministrationService customerAdministrationService;

    @Autowired
    private VoucherService voucherService;

    @Autowired
    private ConfigurationService configuration;

    @RequestMapping(method = RequestMethod.GET)
    public String voucherRedemption(SimpleUserDetails user, Model model) {
        // Routing trace: factory present and deposits unsupported → redirect; factory absent, or
        // present with deposits supported → render the page.
        if ((paymentProviderFactory != null) && (!supportPaymentProviderDeposit())) {
            return "servletRelative:/payex-activation/start";
        } else {
            try {
                Customer customer = customerService.findByGuid(user.getId());
                MoneyAccount defaultAccount = customer.getPersonalMoneyAccount();
                List<Debt> debts = customerAdministrationService.getCustomerDebts(customer.getId());

                // The balance is fetched through the deposit and withdrawal service rather than
                // read from the account object.
                model.addAttribute("customerAccount", new CustomerAccountModel(
                        customer,
                        defaultAccount,
                        personalDepositAndWithdrawalService.getPersonalAccountBalance(
                                customer,
                                Metadata.ypsGuiMetadata()),
                        customer.getVirtualAccounts()));
                model.addAttribute("currency", configuration.getProperty(ConfigurationProperties.CURRENCY));
                model.addAttribute("voucherCodeLength", configuration.getProperty(ConfigurationProperties.VOUCHER_CODE_LENGTH));
                model.addAttribute("hasDebts", !debts.isEmpty());
                // groupDebtsByApiUser sorts the merchant list it receives in place before grouping
                // it.
                model.addAttribute("groupedDebts", groupDebtsByApiUser(debts, merchantAdministrationService.getApiUsers()));
                // In this branch the flag is true exactly when a factory exists, because a factory
                // without deposit support was already redirected above.
                model.addAttribute("isDepositSupported", supportPaymentProviderDeposit());
                model.addAttribute("isPayexUsed", isUsedPayexPaymentProvider());
                model.addAttribute("hasCustomerAccount", true);
            } catch (EntityNotFoundException e) {
                LOGGER.error("User [{}] wants to access voucher redemption page without customer account.", user.getId() );
                // Only this attribute is set in this case, so the view must handle the other
                // attributes being absent.
                model.addAttribute("hasCustomerAccount", false);
            } catch (ExternalPaymentProviderException e) {
                // For PayEx, the failure becomes a localized business message plus a redirect to
                // activation. For any other provider, the exception propagates unchanged.
                if (isUsedPayexPaymentProvider()) {
                    LOGGER.info(e.getMessage());
                    ControllerUtilities.reportBusinessException(new ExternalPaymentProviderException(
                            L10n.messageId("Voucher redemption is not allowed by your payment system provider.")
                    ));
                    return "servletRelative:/payex-activation/start";
                } else {
                    throw e;
                }
            }

            return "customer/voucher-redemption";
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    public String redeemVoucher(SimpleUserDetails user, @RequestParam String voucherCode) {
        // Unlike GET, this method does not catch an exception from the lookup.
        Customer customer = customerService.findByGuid(user.getId());

        VoucherRedemptionEvent voucherRedemptionEvent = voucherService.redeemVoucherThroughSelfService(
                voucherCode, customer.getId(), Metadata.ypsGuiMetadata());

        // {0} takes the redeemed code and {1} takes the balance change from the redemption event.
        ControllerUtilities.reportSuccess(
                L10n.messageId("Voucher '{0}' has been redeemed for {1}."),
                new Object[]{voucherRedemptionEvent.getVoucher().getCode(), voucherRedemptionEvent.getBalanceChange()}
        );

        // Redirecting after the POST means a browser refresh reloads the page instead of
        // resubmitting the code.
        return "servletRelative:/voucher-redemption";
    }

    /**
     * PayEx is recognised solely by the provider instance being a PaymentProviderRegistrar. The
     * null check must come before that call.
     */
    public boolean isUsedPayexPaymentProvider() {
        // Check if payment system is external and at the same time if payment provider is PayEx
        return isUsedExternalPaymentSystem
                && paymentProviderFactory != null
                && paymentProviderFactory.getPaymentProvider() instanceof PaymentProviderRegistrar;
    }

    /**
     * False covers three cases: no factory, no balance management provider, or a provider that
     * refuses deposits.
     */
    private boolean supportPaymentProviderDeposit() {
        // Short-circuit evaluation guards against a missing factory or balance management provider
        return paymentProviderFactory != null
                && paymentProviderFactory.getBalanceManagementProvider() != null
                && paymentProviderFactory.getBalanceManagementProvider().supportsDeposits();
    }

    /**
     * Builds one DebtsApiUserModel, in name order, for each merchant that owns at least one debt,
     * matching debts by their transaction's merchant account with equals. Debts whose merchant is
     * absent from apiUsers are dropped. Example: merchants [Beta, Alpha] and debts d1, d2 for
     * Alpha → one group, Alpha with [d1, d2]; Beta is skipped because it has no debts.
     */
    private List<DebtsApiUserModel> groupDebtsByApiUser(List<Debt> debts, List<ApiUser> apiUsers) {
        List<DebtsApiUserModel> groupedDebts = Lists.newArrayList();
        sortApiUsersByName(apiUsers);

        for (ApiUser merchant : apiUsers) {
            final List<Debt> apiUserDebts = debts.stream()
                    .filter(input -> merchant.equals(input.getTransaction().getMerchantAccount()))
                    .collect(Collectors.toList());

            if (!apiUserDebts.isEmpty()) {
                groupedDebts.add(new DebtsApiUserModel(
                        new ApiUserModel(merchant),
                        ControllerUtilities.mapToModel(apiUserDebts, CustomerDebtModel::new)));
            }
        }

        return groupedDebts;
    }

    private void sortApiUsersByName(List<ApiUser> merchants) {
        // Sorts the caller's list itself rather than a copy, using case-sensitive String ordering
        // of names.
        Collections.sort(merchants, (o1, o2) -> o1.getName().compareTo(o2.getName()));
    }

}
