/*
 * Reports whether the quota feature is enabled; each implementation decides how.
 */
package com.bridalio.quota.system.license;

public interface LicenseService {

    boolean isActivated();
}
