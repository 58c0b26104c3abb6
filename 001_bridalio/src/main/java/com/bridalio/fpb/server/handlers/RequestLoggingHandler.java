/*
 * Logs channel lifecycle and traffic at debug level and passes each event on through the
 * superclass: connects, each received message dumped field by field, write completions and channel
 * closes.
 */
package com.bridalio.fpb.server.handlers;

import com.bridalio.fpb.server.SpringToNettyChainBridge;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestLoggingHandler extends SpmChannelHandler {
    private static Logger logger = LoggerFactory.getLogger(RequestLoggingHandler.class);

    public RequestLoggingHandler(SpringToNettyChainBridge bridge) {
        super(bridge);
    }

	@Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        logger.debug("Client connected [{}, {}]", e.getChannel().getId(), e.getChannel().getRemoteAddress());
        super.channelConnected(ctx, e);
    }

	@Override
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e) throws Exception {
        // ReflectionToStringBuilder in multi-line style shows the message object's fields rather
        // than its own toString.
        logger.debug("Message [{}] in channel [{}]", ReflectionToStringBuilder.toString(e.getMessage(), ToStringStyle.MULTI_LINE_STYLE), e.getChannel());
		super.messageReceived(ctx, e);
    }

	@Override
    public void writeComplete(final ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        logger.debug("Finished request handling in channel [{}]", e.getChannel());
		super.writeComplete(ctx, e);
    }
    
    @Override
    public void channelClosed(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
    	// Logged only after the close event has passed on to the following handlers.
    	super.channelClosed(ctx, e);
        logger.debug("Channel disconnected [{}]", e.getChannel());
    }

}
