/*
 * Outcome of processing an income: done or failed.
 */
package com.bridalio.spm.domain;

public enum IncomeProcessingResult {

    DONE,
    FAILED
}
