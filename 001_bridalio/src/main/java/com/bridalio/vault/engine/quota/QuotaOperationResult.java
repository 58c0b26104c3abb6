package com.bridalio.vault.engine.quota;

public class QuotaOperationResult {

    /**
     * true if the operation was not executed because of duplicate requestId.
     */
    private boolean duplicate;

    private QuotaOperationResult(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public static QuotaOperationResult ok() {
        return new QuotaOperationResult(false);
    }

    public static QuotaOperationResult duplicateRequest() {
        return new QuotaOperationResult(true);
    }
}
