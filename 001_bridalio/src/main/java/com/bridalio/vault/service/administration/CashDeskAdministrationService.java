package com.bridalio.vault.service.administration;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.domain.cashdesk.RoundingType;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Provides service methods for work with cashdesk.
 */
public interface CashDeskAdministrationService {
    /**
     * @param options Describes what data user wants to get.
     *
     * @return Filtered and sorted cash desks.
     */
    FilterResult<CashDesk> getCashDesks(BaseFilter options);

    /**
     * Get cash desk by Id.
     *
     * @param cashDeskId cash desk id
     * @return corresponding cash desk
     *
     * @throws EntityNotFoundException
     */
    CashDesk getCashDesk(final Long cashDeskId);

    /**
     * Changes active flag to true for given cash desk ids. It is possible to change more than one cash desk.
     *
     * @param cashDeskIds List of cash desk ids.
     * @throws EntityNotFoundException
     */
    void enableCashDesks(final Collection<Long> cashDeskIds);

    /**
     * Changes active flag to false for give cash desk ids. It is possible to change more than one cash desk.
     *
     * @param cashDeskIds List of cash desk ids.
     * @throws EntityNotFoundException
     */
    void disableCashDesks(final Collection<Long> cashDeskIds);

    /**
     * Changes active flag and deletion datetime for give cash desk ids. It is possible to change more than one cash desk.
     *
     * @param cashDeskIds List of cash desk ids.
     * @throws EntityNotFoundException
     */
    void removeCashDesks(final Collection<Long> cashDeskIds);

    /**
     * Returns the amount last given as smallestWithdrawableAmount to updateConfiguration. Compare
     * it with compareTo rather than equals, because BigDecimal equals also compares scale, so 5.0
     * and 5.00 are not equal.
     */
    BigDecimal getSmallestWithdrawableAmount();

    /**
     * Sets the smallest withdrawable amount, the rounding type and both receipt templates in a
     * single call. The signature offers no way to change one setting on its own, and the templates
     * are plain strings whose format it does not fix.
     */
    void updateConfiguration(final BigDecimal smallestWithdrawableAmount, final RoundingType roundingType,
                             final String depositReceiptTemplate, final String withdrawalReceiptTemplate);

    /**
     * Creates new cash desk according to given data.
     *
     * @param cashDeskType          cash desk type
     * @param merchantId            merchant account id (used for MERCHANT cash desks)
     * @param name                  name of the cashdesk
     * @param state                 initial cash desk state
     * @param operatorIds           operator ids
     * @param historyEnabled        whether history is enabled for the cash desk
     * @param initialBalance        initial balance of the cash desk
     * @param creator               user name of the cash desk creator
     * @param metadata              additional information for auditing
     *
     * @return new cash desk
     *
     * @throws EntityNotFoundException
     * @throws DuplicateKeyException
     */
    CashDesk createCashDesk(final CashDeskType cashDeskType, final Long merchantId, final String name,
                            final CashDeskState state, final Collection<Long> operatorIds, final boolean historyEnabled, BigDecimal initialBalance,
                            final String creator, final Metadata metadata);

    /**
     * Updates already existing cash desk
     *
     * @param cashDeskId ID of the cash desk to be updated
     * @param type Type of the cash desk
     * @param merchantId Merchant account id (used for MERCHANT cash desks)
     * @param name Name of the cash desk
     * @param state New state of the cash desk
     * @param operatorIds New list of the operators of the cash desk
     * @param historyEnabled Flag describing whether history is enabled for the cash desk
     *
     * @throws EntityNotFoundException
     */
    CashDesk updateCashDesk(long cashDeskId, CashDeskType type, Long merchantId, String name
            , CashDeskState state, Collection<Long> operatorIds,
                         boolean historyEnabled);

    /**
     * Enable cash desk
     *
     * @throws EntityNotFoundException
     */
    void enableCashDesk(long cashDeskId);

    /**
     * Disable cash desk
     *
     * @throws EntityNotFoundException
     */
    void disableCashDesk(long cashDeskId);

    /**
     * Remove cash desk
     *
     * @throws EntityNotFoundException
     */
    void removeCashDesk(long cashdeskId);

    /**
     * Forces close on cash desk.
     */
    void forceCloseCashDesk(final long cashDeskId);

    /**
     * Gets list of cash closures matched by given parameters.
     * @param cashDeskId cash closure cashDeskId
     * @param operatorId cash closure operatorId
     * @param from date/time filter from
     * @param to date/time filter to
     * @param filter filter
     * @return filtered list of cash closures
      */
    FilterResult<CashDeskClosure> getClosures(final long cashDeskId, final Long operatorId, final DateTime from,
                                                                                    final DateTime to, final BaseFilter filter);

    /**
     * Takes a primitive long, so the closure id must be known before the call; passing a null Long
     * here throws NullPointerException during unboxing, before any lookup runs. Closure ids come
     * from getClosures, whose results are scoped to one cash desk.
     */
    CashDeskClosure getClosure(final long cashClosureId);

    /**
     * Takes no cash desk id, unlike getAssignedOperators, so it is not limited to a single desk.
     */
    List<CashDeskOperator> getOperators();

    /**
     * Lists only the operators tied to one cash desk, the same set passed as operatorIds to
     * createCashDesk or updateCashDesk. The id is a primitive long, so a null Long fails on
     * unboxing.
     */
    List<CashDeskOperator> getAssignedOperators(final long cashdeskId);

    /**
     * For each provided cashDesk:
     * <ul>
     *     <li>Check that user has permission to update</li>
     *     <li>Check that cashDesk is not already disabled/removed</li>
     * </ul>
     * @param cashDeskIds the list of cashDesk id's
     * @return true if at least one cashDesk meets all conditions
     */
    boolean isAtLeastOneCashDeskEligibleToDisable(final List<Long> cashDeskIds);
}
