/*
 * Carries four device-reported strings through setters with no checks. They match the last four
 * arguments of Spm.of, which copies serial number, MAC address, IP address and firmware version
 * into a new machine.
 */
package com.bridalio.vault.domain.spm;

/**
 * What a device tells about itself when it authenticates.
 */
public class DeviceAttributes {

    private String serialNumber;
    private String macAddress;
    private String ipAddress;
    private String firmwareVersion;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
