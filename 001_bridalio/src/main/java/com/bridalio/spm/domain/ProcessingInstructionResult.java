/*
 * Records whether carrying out an accept or refuse instruction succeeded.
 */
package com.bridalio.spm.domain;

public enum ProcessingInstructionResult {
    ACCEPT_OK,
    ACCEPT_FAILED,
    REFUSE_OK,
    REFUSE_FAILED
}
