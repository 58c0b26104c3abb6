/*
 * Kinds of UserSession; SPM_SESSION is the only constant.
 */
package com.bridalio.vault.domain.spm;

public enum UserSessionType {
    SPM_SESSION
}
