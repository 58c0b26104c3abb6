/*
 * Why an income was refused: for an unknown reason or because it was over a limit.
 */
package com.bridalio.spm.domain;

public enum RefuseReason {

    UNKNOWN,
    OVER_LIMIT
}
