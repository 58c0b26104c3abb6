package com.bridalio.fpb.server.controller.access;

/**
 * Some applications might want to use digital certificates for specific purpose.
 * Ie. cloudedge might want to use certificates with category "cloudedge", whereas
 * matrix-service might want to use certificates with category "matrix-service".
 * This way we do not worry that a certificate used by cloudedge is also valid
 * for matrix-service.
 * 
 */
public class DigitalCertificateCategory {
    
    /**
     * Those categories defined in this class will be used by other modules.
     * 
     * If you're writing module that is not playing well with the rest of system and
     * want to insist on using a special category keyword, please extend this class
     * on your own. Your code will still be compatible with the rest of system,
     * except that your modules will have to use their own certificates.
     */
    
    public final static String TESTING = "testing";
    public final static String RECHARGING = "recharging";
}
