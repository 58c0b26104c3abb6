/*
 * Base Netty channel handler that gives subclasses helpers for writing protobuf messages back to
 * the client, each wrapped in an OutgoingFPBMessage tagged RESPONSE or NOTICE. A response to a
 * request reuses the ticket from the incoming request's header so the client can pair them. Other
 * messages use ticket 0 or a ticket the caller passes in. Per-channel state is read from the
 * channel attachment as a ChannelScope. rejectMessage answers a request with MessageRejected, and
 * when an exception is given it also logs and records an incident under a generated error id.
 */
package com.bridalio.fpb.server.handlers;

import com.google.protobuf.Message;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.control.MessageRejected;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.protobuf.IncomingFPBMessage;
import com.bridalio.fpb.protobuf.OutgoingFPBMessage;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.gettext.L10n;
import com.bridalio.vault.incident.IncidentSource;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpmChannelHandler extends SimpleChannelHandler {

	private static final Logger logger = LoggerFactory.getLogger(SpmChannelHandler.class);


	final protected SpringToNettyChainBridge bridge;

	public SpmChannelHandler(SpringToNettyChainBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * The event's message must be an IncomingFPBMessage or the cast throws; the reply copies its
	 * ticket, so a request with ticket 17 gets a RESPONSE with ticket 17.
	 */
	protected void sendResponse(final MessageEvent messageEvent, final Message response) {
		final IncomingFPBMessage incomingFPBMessage = (IncomingFPBMessage) messageEvent.getMessage();
		int ticket = incomingFPBMessage.getHeader().getTicket();
		logger.debug("Sending response {} ({}) (on request {}), ticket {}", response.getClass(), response, messageEvent.getMessage(), ticket);
		messageEvent.getChannel().write(new OutgoingFPBMessage(MessageTag.RESPONSE, ticket, response));
	}

	/**
	 * Tagged RESPONSE but always sent with ticket 0, so it is not paired with any particular
	 * request.
	 */
	protected void sendMessage(final ChannelHandlerContext ctx, final Message message) {
		int ticket = 0; // Use predetermined ticket
		logger.debug("Sending message '{}' ({})", message.getDescriptorForType().getName(), message);
		ctx.getChannel().write(new OutgoingFPBMessage(MessageTag.RESPONSE, ticket, message));
	}

	/**
	 * Static, so code without a handler instance can reply on a ticket it kept from an earlier
	 * request.
	 */
	static public void sendMessage(final ChannelHandlerContext ctx, final int ticket, final Message message) {
		logger.debug("Sending message '{}' ({}) as response on ticket {}", message.getDescriptorForType().getName(), message, ticket);
		ctx.getChannel().write(new OutgoingFPBMessage(MessageTag.RESPONSE, ticket, message));
	}

	protected void sendNotice(final ChannelHandlerContext ctx, final Message message) {
		logger.debug("Sending notice {} ({})", message.getClass(), message);
		// Uses the constructor without a ticket, unlike every RESPONSE path above.
		ctx.getChannel().write(new OutgoingFPBMessage(MessageTag.NOTICE, message));
	}

	public ChannelScope getChannelScope(final ChannelHandlerContext ctx) {
		// Returns whatever the channel has attached, null if nothing is attached; a
		// non-ChannelScope attachment makes the cast throw.
		ChannelScope scope = (ChannelScope)(ctx.getChannel().getAttachment());
		return scope;
	}

	public ChannelScope getChannelScope(final Channel channel) {
		ChannelScope scope = (ChannelScope)(channel.getAttachment());
		return scope;
	}

	protected void rejectMessage(MessageEvent e, RejectReason rejectReason, ChannelScope channelScope, Throwable ex) {
		if (ex != null) {
			// The same error id goes into the log, the incident record and the client-visible
			// text, so a user report can be traced back; the early return skips the plain
			// rejection below.
			final String errId = bridge.getIncidentService().generateErrorMessageUid();
			logger.error("Message {} was rejected, reason {}, errId={}", e.getMessage(), rejectReason, errId, ex);
			bridge.getIncidentService().error(IncidentSource.SPM, "Message was rejected", "Channel scope:" + bridge.getSpmContextService().toString(channelScope), errId);
			sendResponse(e, MessageRejected.newBuilder()
					.setRejectReason(rejectReason)
					.setMessage(L10n.tr("Internal error: " + errId))
					.build());
			return;
		}
		else {
			logger.warn("Rejecting message [{}], reason [{}]", e.getMessage(), rejectReason);
		}
		// Without an exception the client gets only the reason, with no message text.
		sendResponse(e, MessageRejected.newBuilder()
				.setRejectReason(rejectReason)
				.build());
	}

}
