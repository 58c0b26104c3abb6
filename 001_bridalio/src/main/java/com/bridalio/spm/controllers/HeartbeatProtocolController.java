/*
 * Handles heartbeat messages from authenticated devices. The device's timestamp is passed,
 * together with its Netty channel, to the terminal device interceptor. The reply copies nothing
 * from the request and carries the server's current time instead. The heartbeat protocol is
 * enabled on a channel only from the device-authenticated callback.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.heartbeat.Heartbeat;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.handlers.TerminalDeviceInterceptor;
import com.bridalio.fpb.server.utils.FpbUtils;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.BOTH)
public class HeartbeatProtocolController {

    @Autowired
    private TerminalDeviceInterceptor terminalDeviceInterceptor;

    @AccessibleByAuthenticatedDevice
    @RequestMapping(Heartbeat.class)
    public Heartbeat processHeartbeat(Heartbeat request, ChannelScope channelScope,
                                      ChannelHandlerContext ctx) {
        terminalDeviceInterceptor.processHeartbeat(ctx.getChannel(), FpbUtils.getTimestamp(request.getTimestamp()));
        // The server clock in milliseconds is converted to the protocol's time format; the
        // device's own timestamp is not echoed back.
        return Heartbeat.newBuilder().setTimestamp(FpbUtils.millisecondsToFpbTime(System.currentTimeMillis())).build();
    }

    @DeviceAuthenticated
    public void deviceAuthenticated(ChannelScope channelScope) {
        channelScope.enableProtocol(Protocol.HEARTBEAT);
    }
}
