/*
 * Runs device authentication on a channel. A Hello is answered with a HiThere that carries the
 * authentication method chosen by the device authentication service and the heartbeat timeout. The
 * next DeviceAuthenticationRequest is checked by that method, and the resulting device id is
 * stored in the channel scope. Per-channel state is a DeviceAuthenticationHandlerContext put into
 * the scope on connect, plus a read-timeout timer that is created on connect and stopped on
 * disconnect. Messages of other protocols go to the superclass handling unchanged.
 */
package com.bridalio.fpb.server.handlers;

import com.google.protobuf.Message;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.device.authentication.DeviceAuthMethod;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationRequest;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationResponse;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationResult;
import com.bridalio.fpb.device.authentication.Hello;
import com.bridalio.fpb.device.authentication.HiThere;
import com.bridalio.fpb.protobuf.IncomingFPBMessage;
import com.bridalio.fpb.protobuf.OutgoingFPBMessage;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.FpbServerCallbacks;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.fpb.server.controller.MessageRejectedException;
import com.bridalio.fpb.server.handlers.context.DeviceAuthenticationHandlerContext;
import com.bridalio.fpb.server.utils.FpbUtils;
import com.bridalio.gettext.L10n;
import com.bridalio.spm.services.messagewrapers.MessageConverter;
import com.bridalio.vault.domain.spm.DeviceAttributes;
import com.bridalio.vault.domain.spm.DeviceAuthenticationMethod;
import com.bridalio.vault.domain.spm.TerminalType;
import com.bridalio.vault.exception.DeviceUnauthorizedException;
import com.bridalio.vault.util.EnumConverter;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.timeout.ReadTimeoutHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAuthenticationHandler extends SpmChannelHandler {

	private static final Logger logger = LoggerFactory.getLogger(DeviceAuthenticationHandler.class);

	/**
	 * Created per connection in channelConnected and handed to the ReadTimeoutHandler that a Hello
	 * installs; channelDisconnected stops it.
	 */
	private Timer readTimeoutTimer;
	/**
	 * May be null; when set, it is told about each successful authentication.
	 */
	private FpbServerCallbacks authenticationCallback;

	public DeviceAuthenticationHandler(SpringToNettyChainBridge bridge, FpbServerCallbacks callbacks) {
		super(bridge);
		this.authenticationCallback = callbacks;
	}

    @Override
	public void channelConnected(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// The timer and the handler context must exist before any message arrives, since
		// messageReceived reads the context from the scope and the Hello branch hands the timer to
		// the read-timeout handler.
		readTimeoutTimer = new HashedWheelTimer();
		ChannelScope channelScope = getChannelScope(ctx);
		channelScope.setHandlerContext(new DeviceAuthenticationHandlerContext());
		super.channelConnected(ctx, e);
	}
	
	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Stopping the timer ends its worker thread, which would otherwise outlive the channel.
		readTimeoutTimer.stop();

		Long deviceId = getChannelScope(ctx).getDeviceId();
		bridge.getTerminalDeviceInterceptor().deviceChannelDisconnected(ctx.getChannel());
		super.channelDisconnected(ctx, e);

		// The interceptor is told about this channel first, so this check no longer counts it; the
		// service disconnect runs only when the device has no other open channel.
		if (bridge.getTerminalDeviceInterceptor().noRemainingConnectionsFrom(deviceId)) {
			bridge.getDeviceAuthenticationService().disconnect(deviceId);
		}
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent messageEvent) throws Exception {
		IncomingFPBMessage incomingFPBMessage = (IncomingFPBMessage) messageEvent.getMessage();
		ChannelScope channelScope = getChannelScope(ctx);
		if (incomingFPBMessage.getHeader().getProtocol().equals(Protocol.DEVICE_AUTHENTICATION)) {

			try {

				if (!channelScope.isProtocolEnabled(Protocol.DEVICE_AUTHENTICATION)) {
					throw new MessageRejectedException(RejectReason.PROTOCOL_NOT_ENABLED);
				}

				DeviceAuthenticationHandlerContext handlerContext = channelScope.getHandlerContext(
						DeviceAuthenticationHandlerContext.class
				);

				Message msg = incomingFPBMessage.getPayload();

				if (msg instanceof Hello) {

					// construct device attributes
					Hello hello = (Hello) msg;
					DeviceAttributes deviceAttributes = new DeviceAttributes();
					// The IP comes from the socket, while firmware, serial and MAC are taken as
					// the device reports them in the Hello.
					deviceAttributes.setIpAddress(getTerminalAddress(ctx));
					deviceAttributes.setFirmwareVersion(hello.getDeviceFirmwareText());
					deviceAttributes.setSerialNumber(hello.getDeviceSerialNumber());
					deviceAttributes.setMacAddress(hello.getDeviceMacAddress());
					bridge.getDeviceAuthenticationService().connect(deviceAttributes);

					// set heartbeat timeout in channel scope
					channelScope.setHeartbeatTimeout(hello.getHeartbeatTimeout());

					// add handlers only once for one channel connection
					int timeoutSec = FpbUtils.fpbTimeToSeconds(hello.getHeartbeatTimeout());

					// Checking the pipeline head keeps a repeated Hello on the same channel from
					// adding a second handler under the same name. After timeoutSec seconds
					// without a read, the handler raises a ReadTimeoutException, which
					// ExceptionHandler answers by closing the channel.
					if (!(ctx.getPipeline().getFirst() instanceof ReadTimeoutHandler)) {
						ctx.getPipeline().addFirst("Read timeout handler", new ReadTimeoutHandler(readTimeoutTimer, timeoutSec));
					}
					
					// convert enum between modules
					TerminalType terminalType = TerminalType.valueOf(hello.getTerminalType().name());

					DeviceAuthenticationMethod choosenAuthMethod = bridge.getDeviceAuthenticationService().chooseAuthMethod(terminalType,
							MessageConverter.convert(hello.getSupportedAuthMethodsList(), DeviceAuthenticationMethod.class),
							deviceAttributes
					);

					assert choosenAuthMethod != null;

					// authenticateDevice later reads this value to pick the check it runs on the
					// request.
					handlerContext.setRequestedAuthenticationMethod(choosenAuthMethod);

					// catch the HELLO message and send back acceptable authentication method
					sendResponse(messageEvent, HiThere.newBuilder()
							.setAuthMethod(EnumConverter.convert(choosenAuthMethod, DeviceAuthMethod.class))
							.setHeartbeatTimeout(channelScope.getHeartbeatTimeout())
							.build()
					);

					handlerContext.setHelloReceived(true);
					return;
				} else if (!(msg instanceof DeviceAuthenticationRequest)) {
					// Other payloads of this protocol are dropped without a reply.
					return;
				}

				// catch the AUTHENTICATE message according to requested authentication method
				DeviceAuthenticationRequest authenticateMsg = (DeviceAuthenticationRequest) msg;
				// authenticateDevice has already sent AUTHENTICATION_OK when it returns; only then
				// is the device id stored, and the interceptor learns of the channel last.
				long deviceId = authenticateDevice(ctx, authenticateMsg, messageEvent);
				channelScope.setDeviceId(deviceId);

				// channel is ok
				logger.info("Device {} authenticated", ctx.getChannel().getRemoteAddress());
				if (authenticationCallback != null) {
					authenticationCallback.deviceAuthenticated(getChannelScope(ctx));
				}
				bridge.getTerminalDeviceInterceptor().deviceChannelConnected(ctx.getChannel(), deviceId);
				return;
			} catch (DeviceUnauthorizedException e) {
				logger.warn("Device {} not authorized", ctx.getChannel().getRemoteAddress());
				// The failure reply reuses the request's ticket so the device can match it; the
				// channel is left open.
				ctx.getChannel().write(new OutgoingFPBMessage(
					MessageTag.RESPONSE,
					((IncomingFPBMessage) messageEvent.getMessage()).getHeader().getTicket(),
					DeviceAuthenticationResponse.newBuilder()
							.setAuthenticationResult(DeviceAuthenticationResult.AUTHENTICATION_FAILED)
							.setMessage(L10n.tr("Device not authorized"))
					.build()
				));
				return;
			} catch (MessageRejectedException ex) {
				rejectMessage(messageEvent, ex.getReason(), channelScope, ex);
				return;
			}
		} else {
			super.messageReceived(ctx, messageEvent);
		}
	}

    private String getTerminalAddress(ChannelHandlerContext ctx) {
        // Assumes an IP socket and gives the textual host address without the port, for example
        // 10.0.0.5.
        return ((InetSocketAddress) ctx.getChannel().getRemoteAddress()).getAddress().getHostAddress();
    }

    /**
     * Runs the check that matches the method chosen on Hello and returns the device id. Any method
     * other than SERIAL ends in DeviceUnauthorizedException, which messageReceived answers with
     * AUTHENTICATION_FAILED.
     */
    private long authenticateDevice (
		ChannelHandlerContext ctx,
			DeviceAuthenticationRequest authenticateMsg,
		MessageEvent sourceEvent
	) throws DeviceUnauthorizedException {

		ChannelScope scope = getChannelScope(ctx);
		DeviceAuthenticationHandlerContext handlerContext = scope.getHandlerContext(
				DeviceAuthenticationHandlerContext.class
		);
		switch (handlerContext.getRequestedAuthenticationMethod()) {
			case SERIAL:
				logger.debug("Authenticating device '{}' by serial '{}'",
						ctx.getChannel().getRemoteAddress(),
						authenticateMsg.getDeviceSerialNumber()
				);

				// A DeviceUnauthorizedException from this call skips the success reply below and
				// reaches the failure reply in messageReceived.
				long deviceId = bridge.getDeviceAuthenticationService().authenticateBySerial(
						getTerminalAddress(ctx),
						authenticateMsg.getDeviceSerialNumber()
				);

				// channel is ok
				logger.info("Device {} authenticated", ctx.getChannel().getRemoteAddress());
				sendResponse(sourceEvent, DeviceAuthenticationResponse.newBuilder()
						.setAuthenticationResult(DeviceAuthenticationResult.AUTHENTICATION_OK)
						.build()
				);

				return deviceId;
				default:
					throw new DeviceUnauthorizedException("Unknown authentication method");
		}
	}
}
