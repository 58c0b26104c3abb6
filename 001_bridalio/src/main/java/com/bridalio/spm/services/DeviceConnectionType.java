/*
 * Lists the three device connection types: MAIN, MANAGEMENT and BOTH.
 */
package com.bridalio.spm.services;

public enum DeviceConnectionType {

    MAIN,
    MANAGEMENT,
    BOTH;
}
