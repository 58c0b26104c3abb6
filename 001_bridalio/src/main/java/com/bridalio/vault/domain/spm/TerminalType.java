/*
 * Kinds of terminal; SPM is the only one defined.
 */
package com.bridalio.vault.domain.spm;

public enum TerminalType {
    SPM
}
