/*
 * Gathers the Spring-managed services that Netty channel handlers need into one object whose
 * fields Spring fills by field injection. A handler then only has to receive this bridge, as
 * ChannelScopeInitHandler does through its constructor, and read services through the getters. The
 * bridge must itself be wired by Spring; an instance created with new and never injected returns
 * null from every getter.
 */
package com.bridalio.fpb.server;

import com.bridalio.fpb.security.DigitalSignatureVerificationService;
import com.bridalio.fpb.server.handlers.TerminalDeviceInterceptor;
import com.bridalio.fpb.server.handlers.utils.SpmMessageLogger;
import com.bridalio.spm.services.SpmContextService;
import com.bridalio.spm.services.UserAuthenticationProvider;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.service.spm.DeviceAuthenticationService;
import com.bridalio.vault.util.CertificateExpirationWatchdog;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Container for Spring context that needs to be injected to all ChannelHandlers in Netty's handlers chain.
 */
public class SpringToNettyChainBridge {

    /**
     * Autowired fields are set after the constructor runs, so nothing in this class can use them
     * during construction. Each injection is required by default, so a missing bean fails context
     * startup.
     */
    @Autowired
    private DeviceAuthenticationService deviceAuthenticationService;
    @Autowired
    private UserAuthenticationProvider userAuthenticationProvider;
    @Autowired
    private DigitalSignatureVerificationService digitalSignatureService;
    @Autowired
    private CertificateExpirationWatchdog certificateExpirationWatchdog;
    @Autowired
    private FpbProtocolsContext fpbProtocolsContext;
    @Autowired
    private SpmMessageLogger spmMessageLogger;
    @Autowired
    private TerminalDeviceInterceptor terminalDeviceInterceptor;
    @Autowired
    private IncidentService incidentService;

    @Autowired
    private SpmContextService spmContextService;

    /**
     * The getters return the injected references unchanged, so every handler holding this bridge
     * shares the same service instances.
     */
    public DeviceAuthenticationService getDeviceAuthenticationService() {
        return deviceAuthenticationService;
    }

    public UserAuthenticationProvider getUserAuthenticationProvider() {
        return userAuthenticationProvider;
    }

    public DigitalSignatureVerificationService getDigitalSignatureService() {
        return digitalSignatureService;
    }

    public CertificateExpirationWatchdog getCertificateExpirationWatchdog() {
        return certificateExpirationWatchdog;
    }

    public FpbProtocolsContext getFpbProtocolsContext() {
        return fpbProtocolsContext;
    }

    public SpmMessageLogger getSpmMessageLogger() {
        return spmMessageLogger;
    }

    public TerminalDeviceInterceptor getTerminalDeviceInterceptor() {
        return terminalDeviceInterceptor;
    }

    public IncidentService getIncidentService() {
        return incidentService;
    }

    public SpmContextService getSpmContextService() {
        return spmContextService;
    }
}
