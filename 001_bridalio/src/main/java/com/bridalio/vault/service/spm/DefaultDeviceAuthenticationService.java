/*
 * Manages the connection lifecycle and serial-number authentication of devices kept as Spm records
 * through SpmDao. connect registers an unknown serial number as a new ONLINE, NOT_AUTHORIZED Spm,
 * or refreshes a known one and sets it ONLINE; disconnect closes the device's user sessions and
 * sets it OFFLINE. authenticateBySerial succeeds only for a record whose stored IP matches the
 * caller and whose state is AUTHORIZED, which this class never sets, and returns the Spm id that
 * disconnect later looks up. Class-level @Transactional gives each public method a transaction.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.vault.dao.SpmDao;
import com.bridalio.vault.domain.spm.DeviceAttributes;
import com.bridalio.vault.domain.spm.DeviceAuthenticationMethod;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmAuthorizationState;
import com.bridalio.vault.domain.spm.SpmState;
import com.bridalio.vault.domain.spm.TerminalType;
import com.bridalio.vault.exception.DeviceConnectException;
import com.bridalio.vault.exception.DeviceUnauthorizedException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.util.Validate;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultDeviceAuthenticationService implements DeviceAuthenticationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDeviceAuthenticationService.class);

    /**
     * Every Spm read and write in this class goes through this DAO.
     */
    @Autowired
    private SpmDao spmDao;
    /**
     * Used only by disconnect, to end the device's sessions before it goes offline.
     */
    @Autowired
    private UserSessionService userSessionService;

    /**
     * The serial number is the identity key. Example: a record ONLINE at address A rejects a
     * connect from address B, while a reconnect from A, or from any address once the record is
     * OFFLINE, updates it.
     */
    @Override
    public void connect(DeviceAttributes deviceAttributes) {
        Validate.notNull(deviceAttributes, "deviceAttributes cannot be null");

        LOGGER.info("Handling connect from device with [ipAddress:{}, firmwareVersion:{}, serialNumber:{}, macAddress:{}]",
            deviceAttributes.getIpAddress(), deviceAttributes.getFirmwareVersion(), deviceAttributes.getSerialNumber(), deviceAttributes.getMacAddress());

        Spm spm = spmDao.getSpmBySerialNumber(deviceAttributes.getSerialNumber());

        if (spm == null) {
            registerSpm(deviceAttributes);
        } else {
            // StringUtils.equals treats two nulls as equal and null versus non-null as different.
            if (spm.getState() == SpmState.ONLINE && !StringUtils.equals(spm.getIpAddress(), deviceAttributes.getIpAddress())) {
                LOGGER.warn("Duplicate connect for device with serialNumber [{}] from ipAddresses [{}] and [{}]",
                    deviceAttributes.getSerialNumber(), spm.getIpAddress(), deviceAttributes.getIpAddress());
                throw new DeviceConnectException(String.format("Duplicate connect for device with serialNumber [%s] from ipAddresses [%s] and [%s]",
                    deviceAttributes.getSerialNumber(), spm.getIpAddress(), deviceAttributes.getIpAddress()));
            }

            // Serial number, MAC address and authorization state stay as stored; only IP, firmware
            // and state change.
            spm.setIpAddress(deviceAttributes.getIpAddress());
            spm.setFirmwareVersion(deviceAttributes.getFirmwareVersion());
            spm.setState(SpmState.ONLINE);

            spmDao.update(spm);

            LOGGER.info("Updated status of SPM [id:{}, ipAddress:{}, firmwareVersion:{}] to ONLINE",
                spm.getId(), deviceAttributes.getIpAddress(), deviceAttributes.getFirmwareVersion());
        }
    }

    /**
     * A null id is logged as an unknown or unauthorized device and ignored, with no record
     * touched.
     */
    @Override
    public void disconnect(Long deviceId) {
        if (deviceId == null) {
            LOGGER.debug("Unknown/unauthorized device disconnected");
            return;
        }

        Spm spm = spmDao.getSpm(deviceId);

        // Both checks run before any change, so an unknown id or a second disconnect of an already
        // OFFLINE record fails without closing sessions.
        Validate.notNull(spm, ErrorMessageKey.INVALID_SPM_ID, "Invalid spm id", deviceId);
        Validate.isTrue(spm.getState() == SpmState.ONLINE, ErrorMessageKey.INVALID_STATE, "Invalid SPM state during disconnect. Expected [%s], actual [%s]", SpmState.ONLINE, spm.getState());

        userSessionService.closeUserSessionsForDevice(spm.getId());

        spm.setState(SpmState.OFFLINE);

        spmDao.update(spm);

        LOGGER.info("Spm [id:{}, name:{}] has disconnected", spm.getId(), spm.getName());
    }

    /**
     * Always returns SERIAL whatever the terminal type and attributes; the checks only require
     * non-null inputs and that SERIAL is on offer. SUPPORTS propagation joins a caller's
     * transaction if one exists, else runs without one.
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public DeviceAuthenticationMethod chooseAuthMethod(TerminalType terminalType,
                                                       Collection<DeviceAuthenticationMethod> supportedAuthMethods,
                                                       DeviceAttributes deviceAttributes) {

        Validate.notNull(terminalType, "terminalType cannot be null");
        Validate.notNull(supportedAuthMethods, "supportedAuthMethods cannot be null");
        Validate.isTrue(supportedAuthMethods.contains(DeviceAuthenticationMethod.SERIAL), ErrorMessageKey.INVALID_VALUE, "supportedAuthMethods must contain SERIAL method");
        Validate.notNull(deviceAttributes, "deviceAttributes cannot be null");

        return DeviceAuthenticationMethod.SERIAL;
    }

    @Override
    @Transactional(readOnly = true)
    public long authenticateBySerial(String ipAddress, String serialNumber) throws DeviceUnauthorizedException {
        Validate.notBlank(ipAddress, "ipAddress cannot be empty");
        Validate.notBlank(serialNumber, "serialNumber cannot be empty");

        LOGGER.debug("Attempting to authenticate device from ip address [{}] by serial number [{}]", ipAddress, serialNumber);

        Spm spm = spmDao.getSpmBySerialNumber(serialNumber);
        Validate.notNull(spm, ErrorMessageKey.INVALID_SPM_SERIAL_NUMBER, "Invalid spm serial number", serialNumber);
        Validate.isTrue(StringUtils.equals(spm.getIpAddress(), ipAddress), ErrorMessageKey.INVALID_VALUE, "IP address does not match serial number");

        if (spm.getAuthorizationState() != SpmAuthorizationState.AUTHORIZED) {
            LOGGER.info("Authentication of device id [{}] from ip address [{}] by serial number [{}] FAILED. Device is not authorized",
                spm.getId(), ipAddress, serialNumber);

            throw new DeviceUnauthorizedException("Device with serialNumber [" + serialNumber + "] is not authorized.");
        }

        LOGGER.info("Authenticated device id [{}] from ip address [{}] by serial number [{}].",
            spm.getId(), ipAddress, serialNumber);

        return spm.getId();
    }

    /**
     * New devices start NOT_AUTHORIZED, so authenticateBySerial rejects them until that state is
     * changed outside this class.
     */
    private void registerSpm(DeviceAttributes deviceAttributes) {
        Spm spm = Spm.of(SpmState.ONLINE, SpmAuthorizationState.NOT_AUTHORIZED, deviceAttributes.getSerialNumber(),
            deviceAttributes.getMacAddress(), deviceAttributes.getIpAddress(), deviceAttributes.getFirmwareVersion());

        spmDao.save(spm);

        LOGGER.info("Unknown device with [ipAddress:{}, firmwareVersion:{}, serialNumber:{}, macAddress:{}]. Registered it as new SPM with id [{}]",
            deviceAttributes.getIpAddress(), deviceAttributes.getFirmwareVersion(), deviceAttributes.getSerialNumber(), deviceAttributes.getMacAddress(), spm.getId());
    }
}
