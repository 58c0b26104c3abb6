package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.usermanagement.FindByCardNumberResult;
import com.bridalio.vault.domain.usermanagement.PagedResponse;
import com.bridalio.vault.domain.usermanagement.PaginationData;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;

import java.util.List;

public interface UserManagement {
    UserWithGroups getUserByLoginAndPassword(String login, String password);

    UserWithGroups getUserAndRolesByUsername(String login);

    User getUserByLookupKey(String login);

    User getUserById(String userId);


    List<User> getUsersInGroup(String group);

    /**
     * Load users in cost center.
     *
     * @param costCenterId     cost center id
     * @param paginationData pagination data
     * @return paged response
     */
    PagedResponse<User> loadUsersInCostCenter(long costCenterId, PaginationData paginationData);

    /**
     * Returns all users in cost center should not return null
     */
    @Deprecated
    List<User> getUsersInCostCenter(long costCenterId);

    boolean supportsCardAndPin();

    User getUserByCardNumber(String cardNumber);

    FindByCardNumberResult tryToFindUserByCardNumber(String cardNumber);

    /**
     * Returns user by pin
     */
    User getUserByPin(String pin);

    /**
     * Returns user by card number and pin
     */
    User getUserByCardAndPin(String cardNumber, String pin);

    /**
     * Try to register card on user with CAC/ PUK method
     */
    void activateCardByCAC(String cardType, String cardUin, String cac);

    /**
     * Try to register card on user with user name and password method
     */
    void activateCardByLogin(String cardType, String cardUin, String username, String password);

    Customer getCustomerByLookupKey(String lookupKey); //this takes username

    Customer getCustomerByGuid(String guid); //this takes just guid

    void ping();
}
