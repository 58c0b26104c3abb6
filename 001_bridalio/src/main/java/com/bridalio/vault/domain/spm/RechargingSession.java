/*
 * JPA entity for one money-insertion session that links a UserSession and a MoneyAccount and owns
 * its Income rows. Incomes load eagerly with a subselect, and every persist, merge or remove
 * cascades to them, so saving the session saves its incomes. The two amount methods walk that list
 * and sum values by income state, so their results depend on each Income's state being current at
 * call time.
 */
package com.bridalio.vault.domain.spm;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "SPM_RECHARGING_SESSION")
public class RechargingSession {

    @Id
    @GeneratedValue(generator = "SPM_RECHARGING_SESSION_SEQ")
    @SequenceGenerator(name = "SPM_RECHARGING_SESSION_SEQ", sequenceName = "SPM_RECHARGING_SESSION_SEQ")
    private Long id;

    /**
     * Owning side of UserSession.rechargingSessions. getCustomer reads through this link, so it
     * must be set before that call.
     */
    @ManyToOne
    @JoinColumn(name = "USER_SESSION_ID")
    private UserSession userSession;

    @ManyToOne(targetEntity = MoneyAccount.class)
    @JoinColumn(name = "MONEY_ACCOUNT_ID")
    private MoneyAccount moneyAccount;

    @Enumerated(EnumType.STRING)
    private RechargingSessionState state;

    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime createdDate;

    /**
     * EAGER with SUBSELECT loads the incomes of all sessions returned by one query in a single
     * extra query. CascadeType.ALL means removing a session also removes its incomes.
     * Income.rechargingSession owns the link, so each Income added here must also point back to
     * this session.
     */
    @OneToMany(mappedBy = "rechargingSession", cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    private List<Income> incomes = new ArrayList<>();

    /**
     * Leaves incomes as the empty list from the field initializer, and id stays null until
     * persist.
     */
    public static RechargingSession of(final UserSession userSession, final MoneyAccount moneyAccount,
            final RechargingSessionState state, final DateTime createdDate) {
        final RechargingSession rechargingSession = new RechargingSession();
        rechargingSession.setMoneyAccount(moneyAccount);
        rechargingSession.setUserSession(userSession);
        rechargingSession.setState(state);
        rechargingSession.setCreatedDate(createdDate);

        return rechargingSession;
    }

    /**
     * Sums every income except REFUSED ones, so CREATED, ACCEPTED, the failed states and ERROR all
     * count. For example, incomes of 5 ACCEPTED, 2 REFUSED and 1 ERROR give 6. An empty list gives
     * zero, and a counted income with a null value makes add throw NullPointerException.
     */
    public BigDecimal getAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (final Income income : this.incomes) {
            if (income.getState() != IncomeState.REFUSED) {
                result = result.add(income.getValue());
            }
        }

        return result;
    }

    /**
     * Sums only ACCOUNTED and ACCOUNTED_OFFLINE incomes. With 5 ACCOUNTED, 3 ACCOUNTED_OFFLINE and
     * 4 ACCEPTED, this returns 8 while getAmount returns 12.
     */
    public BigDecimal getAccountedAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (final Income income : this.incomes) {
            if ((income.getState() == IncomeState.ACCOUNTED) || (income.getState() == IncomeState.ACCOUNTED_OFFLINE)) {
                result = result.add(income.getValue());
            }
        }

        return result;
    }

    /**
     * Throws NullPointerException when no user session is set.
     */
    public Customer getCustomer() {
        return this.userSession.getCustomer();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public UserSession getUserSession() {
        return this.userSession;
    }

    public void setUserSession(final UserSession userSession) {
        this.userSession = userSession;
    }

    public MoneyAccount getMoneyAccount() {
        return this.moneyAccount;
    }

    public void setMoneyAccount(final MoneyAccount moneyAccount) {
        this.moneyAccount = moneyAccount;
    }

    public RechargingSessionState getState() {
        return this.state;
    }

    public void setState(final RechargingSessionState state) {
        this.state = state;
    }

    public DateTime getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(final DateTime createdDate) {
        this.createdDate = createdDate;
    }

    public List<Income> getIncomes() {
        return this.incomes;
    }

    public void setIncomes(final List<Income> incomes) {
        this.incomes = incomes;
    }
  
}
