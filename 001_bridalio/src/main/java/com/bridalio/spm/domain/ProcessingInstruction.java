/*
 * Decides whether an income is accepted or refused.
 */
package com.bridalio.spm.domain;

public enum ProcessingInstruction {

    ACCEPT,
    REFUSE
}
