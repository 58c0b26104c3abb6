/*
 * Acts as the last stop for channel exceptions: every caught exception closes the channel, and
 * only failures other than read timeouts are logged as errors and reported as SPM incidents.
 */
package com.bridalio.fpb.server.handlers;

import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.vault.incident.IncidentSource;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.timeout.ReadTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandler extends SpmChannelHandler {


    private final static Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

    public ExceptionHandler(SpringToNettyChainBridge bridge) {
        super(bridge);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        // Read timeouts come from the read-timeout handler installed when a Hello arrives.
        if (e.getCause() instanceof ReadTimeoutException) {
            logger.info("Read timeout, disconnecting channel '{}'", ctx.getChannel());
        } else {
            // The same error id goes into the log line and the incident, so the two can be
            // matched.
            String errId = bridge.getIncidentService().generateErrorMessageUid();
            logger.error("Unrecoverable exception caught, closing channel, errId={}", errId, e.getCause());
            bridge.getIncidentService().error(IncidentSource.SPM, "Unrecoverable exception caught, internal error", "See logs for more info", errId);
        }
        ctx.getChannel().close();
    }

}
