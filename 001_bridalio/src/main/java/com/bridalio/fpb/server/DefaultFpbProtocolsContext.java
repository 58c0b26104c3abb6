/*
 * Builds the set of protocols the server understands, and from it the message identifier, the
 * message builder factory and the revision options of each protocol. The constructor registers
 * fifteen protocol descriptors in a fixed order. Each registration rebuilds the identifier and the
 * factory from the whole set, so the getters reflect every protocol only once construction ends.
 * The embedded protocol gets revision options but no message handling. A protocol file without a
 * revision option throws an Error and aborts construction.
 */
package com.bridalio.fpb.server;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.FpbControlProtocol;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationProtocol;
import com.bridalio.fpb.device.time.TimeSynchronizationProtocol;
import com.bridalio.fpb.digsig.DigitalSignatureProtocol;
import com.bridalio.fpb.embedded.FpbEmbeddedProtocol;
import com.bridalio.fpb.features.negotiation.FeaturesNegotiationProtocol;
import com.bridalio.fpb.heartbeat.HeartbeatProtocol;
import com.bridalio.fpb.protobuf.DefaultInstanceBuilderFactory;
import com.bridalio.fpb.protobuf.DefaultMessageIdentifier;
import com.bridalio.fpb.protobuf.ProtocolDescriptor;
import com.bridalio.fpb.session_control.UserSessionControlProtocol;
import com.bridalio.fpb.spm.closure.SpmClosureProtocol;
import com.bridalio.fpb.spm.recharging.SpmRechargingProtocol;
import com.bridalio.fpb.spm.recharging.configuration.SpmRechargingConfigurationProtocol;
import com.bridalio.fpb.spm.recharging.offline.SpmOfflineRechargingProtocol;
import com.bridalio.fpb.system.information.SystemInformationProtocol;
import com.bridalio.fpb.user.configuration.UserSessionConfigurationProtocol;
import com.bridalio.fpb.user.information.UserInformationProtocol;
import com.bridalio.fpb.user_authentication.UserAuthenticationProtocol;

import fpb.FpbOptions;

import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFpbProtocolsContext implements FpbProtocolsContext {
	
	/**
	 * The logger is named after the interface, so its output appears under that name rather than
	 * under this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FpbProtocolsContext.class);
	private DefaultMessageIdentifier messageIdentifier;
	private DefaultInstanceBuilderFactory builderFactory;
	/**
	 * A HashSet does not keep registration order, so the arrays built from it below follow the
	 * set's own iteration order.
	 */
	private HashSet<ProtocolDescriptor> knownProtocols = new HashSet<ProtocolDescriptor>();
	/**
	 * Keyed by the protocol's number. A later registration with the same number replaces the
	 * earlier options.
	 */
	private HashMap<Integer, ProtocolOptions> protocolOptions = new HashMap<Integer, ProtocolOptions>();
	
	
	/**
	 * These static descriptors are created once when the class loads and are shared by every
	 * instance. Each pairs a protocol constant with its generated file descriptor and message
	 * number.
	 */
	private static ProtocolDescriptor controlProtocol = new ProtocolDescriptor(Protocol.FPB_CONTROL, FpbControlProtocol.getDescriptor(), FpbControlProtocol.messageNumber);
	private static ProtocolDescriptor deviceAuthenticationProtocol = new ProtocolDescriptor(Protocol.DEVICE_AUTHENTICATION, DeviceAuthenticationProtocol.getDescriptor(), DeviceAuthenticationProtocol.messageNumber);
	private static ProtocolDescriptor userAuthenticationProtocol = new ProtocolDescriptor(Protocol.USER_AUTHENTICATION, UserAuthenticationProtocol.getDescriptor(), UserAuthenticationProtocol.messageNumber);
	private static ProtocolDescriptor systemInformationProtocol = new ProtocolDescriptor(Protocol.SYSTEM_INFORMATION, SystemInformationProtocol.getDescriptor(), SystemInformationProtocol.messageNumber);
	private static ProtocolDescriptor rechargingProtocol = new ProtocolDescriptor(Protocol.SPM_RECHARGING, SpmRechargingProtocol.getDescriptor(), SpmRechargingProtocol.messageNumber);
	private static ProtocolDescriptor userInformationProtocol = new ProtocolDescriptor(Protocol.USER_INFORMATION, UserInformationProtocol.getDescriptor(), UserInformationProtocol.messageNumber);
	private static ProtocolDescriptor sessionControlProtocol = new ProtocolDescriptor(Protocol.USER_SESSION_CONTROL, UserSessionControlProtocol.getDescriptor(), UserSessionControlProtocol.messageNumber);
	private static ProtocolDescriptor rechargingConfigurationProtocol = new ProtocolDescriptor(Protocol.SPM_RECHARGING_CONFIGURATION, SpmRechargingConfigurationProtocol.getDescriptor(), SpmRechargingConfigurationProtocol.messageNumber);
	private static ProtocolDescriptor offlineRechargingProtocol = new ProtocolDescriptor(Protocol.SPM_OFFLINE_RECHARGING, SpmOfflineRechargingProtocol.getDescriptor(), SpmOfflineRechargingProtocol.messageNumber);
	private static ProtocolDescriptor digitalSignatureProtocol = new ProtocolDescriptor(Protocol.DIGITAL_SIGNATURE, DigitalSignatureProtocol.getDescriptor(), DigitalSignatureProtocol.messageNumber);
	private static ProtocolDescriptor timeSynchronizationProtocol = new ProtocolDescriptor(Protocol.TIME_SYNC, TimeSynchronizationProtocol.getDescriptor(), TimeSynchronizationProtocol.messageNumber);
	private static ProtocolDescriptor spmClosureProtocol = new ProtocolDescriptor(Protocol.SPM_CLOSURE, SpmClosureProtocol.getDescriptor(), SpmClosureProtocol.messageNumber);
	private static ProtocolDescriptor userSessionConfigurationProtocol = new ProtocolDescriptor(Protocol.USER_SESSION_CONFIGURATION, UserSessionConfigurationProtocol.getDescriptor(), UserSessionConfigurationProtocol.messageNumber);
	private static ProtocolDescriptor heartbeatProtocol = new ProtocolDescriptor(Protocol.HEARTBEAT, HeartbeatProtocol.getDescriptor(), HeartbeatProtocol.messageNumber);
	private static ProtocolDescriptor featuresNegotiationProtocol = new ProtocolDescriptor(Protocol.FEATURES_NEGOTIATION, FeaturesNegotiationProtocol.getDescriptor(), FeaturesNegotiationProtocol.messageNumber);
	
	/**
	 * The embedded protocol is handled last and only through registerOptions, so its messages are
	 * never added to the identifier or the factory.
	 */
	public DefaultFpbProtocolsContext() {
		
		registerProtocol(controlProtocol);
		registerProtocol(deviceAuthenticationProtocol);
		registerProtocol(userAuthenticationProtocol);
		registerProtocol(systemInformationProtocol);
		registerProtocol(rechargingProtocol);
		registerProtocol(userInformationProtocol);
		registerProtocol(sessionControlProtocol);
		registerProtocol(rechargingConfigurationProtocol);
		registerProtocol(offlineRechargingProtocol);
		registerProtocol(digitalSignatureProtocol);
		registerProtocol(timeSynchronizationProtocol);
		registerProtocol(spmClosureProtocol);
		registerProtocol(userSessionConfigurationProtocol);
		registerProtocol(heartbeatProtocol);
		registerProtocol(featuresNegotiationProtocol);

		
//		The embedded protocol only has its options registered, not its messages.
		registerOptions(new ProtocolDescriptor(Protocol.FPB_EMBEDDED, FpbEmbeddedProtocol.getDescriptor(), null));		
	}


	/**
	 * Reads the two revision values from the protocol file's options. Only protocolRevision is
	 * required. For minimalSupportedRevision, getExtension returns the extension's default when
	 * the option is absent.
	 */
	private void registerOptions(ProtocolDescriptor protocolDescriptor) {
		if (!protocolDescriptor.getFileDescriptor().getOptions().hasExtension(FpbOptions.protocolRevision) ) {
			// An Error rather than an Exception is thrown, so ordinary catch blocks for exceptions
			// will not stop a misconfigured protocol from failing construction.
			throw new Error (String.format("Protocol %s has not specified revision", protocolDescriptor.getProtocol()));
		}
			
		ProtocolOptions options = new ProtocolOptions();
		options.protocol_revision = protocolDescriptor.getFileDescriptor().getOptions().getExtension(FpbOptions.protocolRevision);
		options.minimal_supported_revision = protocolDescriptor.getFileDescriptor().getOptions().getExtension(FpbOptions.minimalSupportedRevision);

		protocolOptions.put(protocolDescriptor.getProtocol().getNumber(), options);
	}


	/**
	 * Protected, so a subclass can register more protocols. Each call rebuilds both the identifier
	 * and the factory, so fifteen registrations mean fifteen rebuilds. Options are registered
	 * last: if the revision check fails, the descriptor has already been added to the set and the
	 * builders have already been replaced.
	 */
	protected void registerProtocol(ProtocolDescriptor protocolDescriptor) {
		logger.debug("Registering protocol '{}'", protocolDescriptor.getProtocol());
		knownProtocols.add(protocolDescriptor);
		messageIdentifier = DefaultMessageIdentifier.of(knownProtocols.toArray(new ProtocolDescriptor[knownProtocols.size()]));
		// The factory is built after the identifier because it takes the freshly built identifier
		// as input.
		builderFactory = DefaultInstanceBuilderFactory.of(messageIdentifier, knownProtocols.toArray(new ProtocolDescriptor[knownProtocols.size()]));
		registerOptions(protocolDescriptor);
	}


	@Override
	public DefaultMessageIdentifier getMessageIdentifier() {
		// Null until the first registration. After the constructor returns, it covers every
		// registered protocol.
		return messageIdentifier;
	}	

	@Override
	public DefaultInstanceBuilderFactory getBuilderFactory() {
		return builderFactory;
	}
	
	@Override
	public ProtocolOptions getProtocolOptions(Integer protocolId) {
		// Returns null for any protocol number that was never registered, including null.
		return protocolOptions.get(protocolId);
	}
	
}
