/*
 * Reports the result of an engine operation as a status plus optional details, built through its
 * static factories. Success and duplicate results may carry an id and a creation date, error
 * results carry a message, and the unlimited-entitlement result carries only its status. Callers
 * should branch on getStatus before reading other fields, because every field the chosen factory
 * does not set stays null.
 */
package com.bridalio.vault.engine;

import java.util.Date;

public class OperationResult {

    private Long id;
    private OperationStatus status;
    private String errorMessage;
    private Date createdDate;

    public static OperationResult wrongInput(String message) {
        return error(message, OperationStatus.WRONG_INPUT);
    }

    public static OperationResult processingError(String message) {
        return error(message, OperationStatus.PROCESSING_ERROR);
    }

    public static OperationResult ok() {
        return ok(null, null);
    }

    /**
     * Both arguments may be null, and ok() passes null for each.
     */
    public static OperationResult ok(Long id, Date createdDate) {
        OperationResult operationResult = new OperationResult();
        operationResult.id = id;
        operationResult.status = OperationStatus.OK;
        operationResult.createdDate = createdDate;
        return operationResult;
    }

    public static OperationResult duplicate(Long id, Date createdDate) {
        OperationResult operationResult = new OperationResult();
        operationResult.id = id;
        operationResult.status = OperationStatus.DUPLICATE;
        operationResult.createdDate = createdDate;
        return operationResult;
    }

    public static OperationResult duplicate() {
        return duplicate(null, null);
    }

    public static OperationResult unlimitedEntitlement() {
        OperationResult operationResult = new OperationResult();
        operationResult.status = OperationStatus.UNLIMITED_ENTITLEMENT;
        return operationResult;
    }

    /**
     * Both error factories use this, and id and createdDate stay null.
     */
    private static OperationResult error(String message, OperationStatus status) {
        OperationResult operationResult = new OperationResult();
        operationResult.status = status;
        operationResult.errorMessage = message;
        return operationResult;
    }

    public Long getId() {
        return id;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * OK, DUPLICATE and UNLIMITED_ENTITLEMENT come from the non-error factories, and the other two
     * carry an error message.
     */
    public enum OperationStatus {
        OK,
        DUPLICATE,
        PROCESSING_ERROR,
        WRONG_INPUT,
        UNLIMITED_ENTITLEMENT
    }
}
