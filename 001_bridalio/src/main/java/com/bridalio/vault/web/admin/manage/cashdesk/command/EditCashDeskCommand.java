/*
 * Form-backing object for editing a cash desk. It carries a required type, name and state, an
 * optional merchant id, the ids of the assigned operators, and a history flag. Constraints are
 * checked only when a validator runs on the object, and the create form extends this class with an
 * initial balance.
 */
package com.bridalio.vault.web.admin.manage.cashdesk.command;

import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class EditCashDeskCommand {

    @NotNull
    private CashDeskType type;

    /**
     * Carries no constraint, so null is allowed; whether a given type needs a merchant is not
     * checked in this class.
     */
    private Long merchantId;

    @NotBlank
    private String name;

    @NotNull
    private CashDeskState state;

    /**
     * Initialised empty so that no selected operators reads as an empty list; setOperators can
     * still replace it with null.
     */
    private List<Long> operators = new ArrayList<>();

    private boolean historyEnabled;

    public CashDeskType getType() {
        return type;
    }

    public void setType(CashDeskType type) {
        this.type = type;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CashDeskState getState() {
        return state;
    }

    public void setState(CashDeskState state) {
        this.state = state;
    }

    public List<Long> getOperators() {
        return operators;
    }

    public void setOperators(List<Long> operators) {
        this.operators = operators;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
    }
}
