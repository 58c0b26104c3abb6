/*
 * Turns PIN, card, card-plus-PIN or login credentials into a customer id. Each working method asks
 * UserManagement for a User, and convertToCustomerId maps that user to a Customer by guid. It then
 * confirms the customer has a payment-system account by asking for its balance. The fingerprint
 * and ticket methods always throw AuthenticationFailedException, and nothing is kept between calls
 * beyond the injected services.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.handlers.UserAuthenticationMoreMethodRequiredException;
import com.bridalio.spm.AuthenticationFailedException;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.usermanagement.FindByCardNumberResult;
import com.bridalio.vault.domain.usermanagement.FindByCardNumberStatus;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.usermanagement.CardRegistrationRequiredException;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.web.util.Metadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultUserAuthenticationService implements UserAuthenticationService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultUserAuthenticationService.class);
    // Dependencies
    @Autowired
    private UserManagement userManagement;
    @Autowired
    private CustomerService customerService;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;

    @Override
    public long authenticateByPin(String pin, Metadata metadata) throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException, AccountNotFoundException {
        User user = userManagement.getUserByPin(pin);
        return convertToCustomerId(user, metadata);
    }

    @Override
    public long authenticateByCard(String cardType, String cardUin, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            CardRegistrationRequiredException, AccountNotFoundException {
        // Card login makes two lookups: this probe only decides whether the card must be
        // registered first, and the User itself comes from the second call below.
        FindByCardNumberResult cardResult = userManagement.tryToFindUserByCardNumber(cardUin);

        if (cardResult.getStatus().equals(FindByCardNumberStatus.CARD_REGISTRATION_REQUIRED)) {
            // Carries the card UIN and the allowed registration methods back to the caller instead
            // of an authentication failure.
            throw new CardRegistrationRequiredException(cardUin, cardResult.getCardRegistrationMethods());
        }

        // Reached for any probe status other than CARD_REGISTRATION_REQUIRED; a null result
        // becomes AuthenticationFailedException in convertToCustomerId.
        User user = userManagement.getUserByCardNumber(cardUin);
        return convertToCustomerId(user, metadata);
    }

    @Override
    public long authenticateByCardAndPin(String cardType, String cardUin, String pin, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            AccountNotFoundException {
        User user = userManagement.getUserByCardAndPin(cardUin, pin);
        return convertToCustomerId(user, metadata);
    }

    @Override
    public long authenticateByLogin(String username, String password, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            AccountNotFoundException {
        // UserWithGroups is passed where a User is expected, so it is a User subtype, and its
        // groups play no part here.
        UserWithGroups user = userManagement.getUserByLoginAndPassword(username, password);
        return convertToCustomerId(user, metadata);
    }

    @Override
    public long authenticateByFingerprint(String fingerprint, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            AccountNotFoundException {
        // Not implemented so it's failing all the time
        throw new AuthenticationFailedException("Not implemented");
    }

    @Override
    public long authenticateByTicket(String ticket, Metadata metadata) throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException,
            AccountNotFoundException {
        // Not implemented
        throw new AuthenticationFailedException("Not implemented");
    }

    /**
     * Shared tail of every working authenticate method: a null user fails with no message, a user
     * with no matching Customer is logged and fails, and a customer without a payment account
     * raises AccountNotFoundException. Otherwise it returns the customer's numeric id.
     */
    private long convertToCustomerId(User user, Metadata metadata) throws AuthenticationFailedException,
            AccountNotFoundException {
        if (user == null) {
            throw new AuthenticationFailedException();
        }
        try {
            // The user's id serves as the customer guid, which links the user-management record to
            // the customer record.
            Customer customer = customerService.findByGuid(user.getId());
            if (customer == null) {
                logger.error("Customer for user with external id '{}' not found", user.getId());
                throw new AuthenticationFailedException("Customer for external user id '" + user.getId()
                        + "' not found");
            }
            // Fails with EntityNotFoundException when the customer has no payment system account
            depositAndWithdrawalService.getPersonalAccountBalance(customer, metadata);
            // The balance itself is discarded, because the call above serves only as an existence
            // check.
            return customer.getId();
        } catch (EntityNotFoundException e) {
            // The catch covers the whole try block, so an EntityNotFoundException from findByGuid
            // would also be reported as a missing payment account.
            throw new AccountNotFoundException("User has no account in payment system");
        }
    }
}
