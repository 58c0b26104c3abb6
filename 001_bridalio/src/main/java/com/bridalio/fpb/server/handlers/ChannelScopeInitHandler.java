/*
 * Creates a fresh ChannelScope for each connecting Netty channel, stores it as the channel
 * attachment and reports connects and closes to the optional FpbServerCallbacks. For every inbound
 * message it copies the scope's user session id, device id, connection type and client address
 * into PaymentSystemMDC, so log lines written while later handlers process that message carry
 * them. In each override this work happens before the event is handed to the superclass, so
 * handlers further along see a scope and MDC values already set.
 */
package com.bridalio.fpb.server.handlers;

import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.FpbServerCallbacks;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.fpb.server.utils.FpbUtils;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.vault.util.PaymentSystemMDC;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelScopeInitHandler extends SpmChannelHandler {

    private final static Logger logger = LoggerFactory.getLogger(ChannelScopeInitHandler.class);
    private FpbServerCallbacks serverCallbacks;
    private final DeviceConnectionType connectionType;

    public ChannelScopeInitHandler(DeviceConnectionType connectionType, FpbServerCallbacks serverCallbacks, SpringToNettyChainBridge springContext) {
        super(springContext);
        this.serverCallbacks = serverCallbacks;
        this.connectionType = connectionType;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.debug("Channel connected, {}", ctx.getChannel());
        initializeNewChannelScope(ctx.getChannel());

        // serverCallbacks may be null, in which case the connect is only logged and passed on.
        if (serverCallbacks != null) {
            serverCallbacks.channelConnected(getChannelScope(ctx));
        }

        super.channelConnected(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        ChannelScope cs = getChannelScope(ctx);

        // The user session id is null until a session id is set on this connection's UserSession.
        Long userSessionId = cs.getUserSession().getUserSessionId();
        Long deviceId = cs.getDeviceId();
        String connTypeString = cs.getConnectionType().name();
        String remoteAddress = FpbUtils.getRemoteAddress(ctx);

        PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_USER_SESSION_ID, userSessionId);
        PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_DEVICE_ID, deviceId);
        PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_CONNECTION_TYPE, connTypeString);
        PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_CLIENT_ADDRESS, remoteAddress);

        super.messageReceived(ctx, e);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.debug("Destructing channel scope for channel {}", ctx.getChannel());

        // The callback sees the scope while it is still attached to the channel, since nothing
        // here removes it.
        if (serverCallbacks != null) {
            serverCallbacks.channelClosed(getChannelScope(ctx));
        }

        super.channelClosed(ctx, e);
    }

    private void initializeNewChannelScope(Channel channel) {

        logger.debug("Initializing new channel scope for channel '{}'", channel);
        ChannelScope cs = new ChannelScope();
        // The connection type comes from the constructor, so every channel this handler instance
        // initializes gets the same type.
        cs.setConnectionType(connectionType);
        cs.setChannel(channel);
        channel.setAttachment(cs);
    }
}
