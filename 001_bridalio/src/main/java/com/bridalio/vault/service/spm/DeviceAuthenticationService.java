/*
 * Declares the device-side authentication contract: registering a device from its attributes,
 * disconnecting it by id, choosing one authentication method from those offered for a terminal
 * type, and resolving an IP address and serial number to a numeric id.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.vault.domain.spm.DeviceAttributes;
import com.bridalio.vault.domain.spm.DeviceAuthenticationMethod;
import com.bridalio.vault.domain.spm.TerminalType;
import com.bridalio.vault.exception.DeviceUnauthorizedException;

import java.util.Collection;

public interface DeviceAuthenticationService {

    void connect(DeviceAttributes deviceAttributes);

    void disconnect(Long customerMachineDeviceId);

    DeviceAuthenticationMethod chooseAuthMethod(TerminalType terminalType,
                                                          Collection<DeviceAuthenticationMethod> availableAuthTypes,
                                                          DeviceAttributes deviceAttributes);

    /**
     * The return type is a primitive long, so a failed lookup cannot come back as null; the
     * checked DeviceUnauthorizedException is the only declared way to reject a device.
     */
    long authenticateBySerial(String ipAddress, String serialNumber)
            throws DeviceUnauthorizedException;
}
