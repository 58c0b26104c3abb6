/*
 * Routes each decoded inbound message on a Netty channel to the controller method registered for
 * its payload class, and runs the controller methods registered for channel connect and close
 * events. The constructor builds two lookup tables through findControllers: payload canonical
 * class name to a single adapter, and event type to a list of adapters. messageReceived unwraps a
 * signed envelope, then checks the protocol against the channel's ChannelScope attachment, looks
 * up the adapter, enforces signature and access annotations, and invokes the method reflectively.
 * Failures raised as MessageRejectedException during these checks and calls are answered through
 * rejectMessage instead of a response.
 */
package com.bridalio.fpb.server.handlers;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.digsig.DigitallySignedMessage;
import com.bridalio.fpb.embedded.EmbeddedMessage;
import com.bridalio.fpb.protobuf.IncomingFPBMessage;
import com.bridalio.fpb.protobuf.MessageBuilderFactory;
import com.bridalio.fpb.protobuf.MessageIdentifier;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.MethodCallFailedException;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.fpb.server.controller.ChannelEvent;
import com.bridalio.fpb.server.controller.ControllerMethodAdapter;
import com.bridalio.fpb.server.controller.MessageRejectedException;
import com.bridalio.fpb.server.controller.MessageRejectedException.RejectDetail;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedUser;
import com.bridalio.fpb.server.controller.access.AccessibleDefaultPublic;
import com.bridalio.fpb.server.controller.access.RequireSignedMessage;
import com.bridalio.fpb.server.utils.ControllerHelper;
import com.bridalio.fpb.server.utils.LocaleUtil;
import com.bridalio.vault.exception.DeviceNotAuthorizedException;
import com.bridalio.vault.util.PaymentSystemMDC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches incoming messages to the controller methods mapped to them, unwrapping
 * digitally signed messages and checking the method's access rules first.
 */
public class ControllerDispatcherHandler extends SpmChannelHandler {

	private static final Logger logger = LoggerFactory.getLogger(ControllerDispatcherHandler.class);

	/**
	 * Keyed by the canonical name of the class given in RequestMapping.value(). Each key holds one
	 * adapter, because a duplicate stops construction with an Error. It is filled only during
	 * construction and only read afterwards.
	 */
	private HashMap<String, ControllerMethodAdapter> methods;

	/**
	 * Lists keep the order in which adapters were found. Event types with no methods have no key
	 * at all, which is why callEventMethods checks for null.
	 */
	private HashMap<ChannelEvent.Events, ArrayList<ControllerMethodAdapter>> eventMethods;

	/**
	 * Used only for signed envelopes, to pick the concrete builder for the inner message from its
	 * protocol and message id.
	 */
	private final MessageBuilderFactory<Integer> factory;
	private final MessageIdentifier<Integer> messageIdentifier;

	/**
	 * findControllers runs before the two protocol-context fields are set. A duplicate mapping or
	 * a method without any access annotation throws an Error, so the handler is never built.
	 */
	public ControllerDispatcherHandler(Set<Object> controllers, SpringToNettyChainBridge bridge) {
		super(bridge);
		findControllers(controllers);
		factory = bridge.getFpbProtocolsContext().getBuilderFactory();
		messageIdentifier = bridge.getFpbProtocolsContext().getMessageIdentifier();
	}

	@Override
	public void channelClosed(final ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Controller hooks run before the event is passed on through super, and hook failures are
		// only logged, so forwarding still happens.
		callEventMethods(ChannelEvent.Events.ChannelClosed, ctx);
		super.channelClosed(ctx, e);
	}

	@Override
	public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception {
		callEventMethods(ChannelEvent.Events.ChannelConnected, ctx);
		super.channelConnected(ctx, e);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

		// The cast assumes an earlier handler in the pipeline has already decoded the frame into
		// an IncomingFPBMessage.
		final IncomingFPBMessage request = (IncomingFPBMessage) e.getMessage();
		Message message = request.getPayload();
		ChannelScope scope = (ChannelScope) ctx.getChannel().getAttachment();
		Channel channel = e.getChannel();
		Protocol protocol = request.getHeader().getProtocol();
		DigitallySignedMessage digitallySignedMessage = null;

		// For a signed envelope, the inner message and the inner protocol replace the outer ones.
		// The protocol check, the lookup and the access checks therefore all apply to the inner
		// message, while the envelope is kept for signature verification. Extraction runs outside
		// the try block, so a parse failure leaves messageReceived as an exception rather than
		// becoming a rejection.
		if (message instanceof DigitallySignedMessage) {
			digitallySignedMessage = (DigitallySignedMessage) message;
			ExtractedEmbeddedMessage extractedEmbeddedMessage = extractEmbeddedMessage(digitallySignedMessage);
			message = extractedEmbeddedMessage.message;
			protocol = extractedEmbeddedMessage.protocol;
			bridge.getSpmMessageLogger().dumpSigned(message);
		}

		// scope is dereferenced here without a null check, so every channel must carry a
		// ChannelScope attachment by the time messages arrive.
		PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_CONNECTION_TYPE, scope.getConnectionType().name());
		logger.debug("Processing message [{}] at channel [{}]", message.getClass(), channel);

		// The order matters: an unknown message or a disabled protocol is rejected before any
		// permission check. The locale is set only once the message has passed every check.
		try {
			checkProtocolEnabled(protocol, scope);
			ControllerMethodAdapter controllerAdapter = findControllerMethod(message);
			checkMethodPermissions(controllerAdapter, digitallySignedMessage, scope);
			LocaleUtil.setLocale(scope);

			// A request always sends what the method returned. A notice sends a message only when
			// the method produced one, and void notice methods yield null. Any other tag throws an
			// IllegalAccessError, which this catch does not handle.
			if (MessageTag.REQUEST.equals(request.getHeader().getMessageTag())) {
				Message response = callControllerRequestResponseMethod(controllerAdapter, ctx, message, scope);
				sendResponse(e, response);
			} else if (MessageTag.NOTICE.equals(request.getHeader().getMessageTag())) {
				Message response = callControllerNoticeMethod(controllerAdapter, ctx, message, scope);
				if (response != null) {
					sendNotice(ctx, response);
				}
			} else {
				throw new IllegalAccessError("Unimplemented");
			}

		} catch (MessageRejectedException ex) {
			// Only rejections end up here. The whole channel attachment is dumped at debug level
			// to help trace why a message was refused.
			logger.warn("Message was rejected [{}] [{}] [{}]", ex.getReason().name(), ex.getDetail(), e.getMessage());
			logger.debug("Reject trace: ", ex);
			logger.debug(ReflectionToStringBuilder.toString(ctx.getChannel().getAttachment(), ToStringStyle.MULTI_LINE_STYLE));
			rejectMessage(e, ex.getReason(), scope, ex);
		}
	}

	/**
	 * A void method returns null. Any other return value is cast to Message, so notice methods
	 * must return void or a Message type. Unlike the request path, a DeviceNotAuthorizedException
	 * thrown by the controller gets no separate reason here; it is reported as
	 * MESSAGE_PROCESSING_FAILED.
	 */
	private Message callControllerNoticeMethod(ControllerMethodAdapter controllerAdapter, ChannelHandlerContext ctx,
	                                           Message message, ChannelScope scope)
			throws MessageRejectedException {
		try {

			Object[] arguments = ControllerHelper.resolveMethodArguments(controllerAdapter, message, scope, ctx);

			logger.debug("Calling controller method '{}'", controllerAdapter.getMethod());
			Message response = null;

			if (controllerAdapter.getMethod().getReturnType().equals(Void.TYPE)) {
				controllerAdapter.getMethod().invoke(controllerAdapter.getController(), arguments);
			} else {
				response = (Message) controllerAdapter.getMethod().invoke(controllerAdapter.getController(), arguments);
			}

			logger.debug("Controller method run ok");

			return response;

		} catch (InvocationTargetException e) {
			logger.error("Controller method threw business exception", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail
					.CONTROLLER_THREW_EXCEPTION, e);
		} catch (IllegalAccessException e) {
			logger.error("Controller method can't be invoked", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail.INTERNAL_ERROR, e);
		} catch (IllegalArgumentException e) {
			logger.error("Controller method argument mapping failed", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail.INTERNAL_ERROR, e);
		} 
	}

	/**
	 * Parses in two steps. First the envelope bytes become an EmbeddedMessage holding a protocol,
	 * a message id and a payload. Then the factory supplies the builder for that protocol and id,
	 * and the payload is merged into it. Either parse can throw InvalidProtocolBufferException.
	 */
	private ExtractedEmbeddedMessage extractEmbeddedMessage(DigitallySignedMessage digitallySignedMessage) throws
			InvalidProtocolBufferException {
		logger.debug("Extracting digitally signed message");

		EmbeddedMessage.Builder embeddedMessageBuilder = EmbeddedMessage.newBuilder();
		embeddedMessageBuilder.mergeFrom(digitallySignedMessage.getEmbeddedMessage());
		EmbeddedMessage embeddedMessage = embeddedMessageBuilder.build();

		Message.Builder realMessageBuilder = factory.getMessageBuilder(embeddedMessage.getProtocol(),
				embeddedMessage.getMessageId());
		realMessageBuilder.mergeFrom(embeddedMessage.getPayload());

		ExtractedEmbeddedMessage result = new ExtractedEmbeddedMessage();
		result.message = realMessageBuilder.build();
		result.protocol = embeddedMessage.getProtocol();

		logger.debug("Extracted {} from signed message", result.message.getClass().getName());

		return result;

	}

	/**
	 * Enablement is decided per channel by the scope, so the same protocol can be accepted on one
	 * connection and refused on another.
	 */
	private void checkProtocolEnabled(Protocol protocol, ChannelScope scope) throws MessageRejectedException {
		if (!scope.isProtocolEnabled(protocol)) {
			throw new MessageRejectedException(RejectReason.PROTOCOL_NOT_ENABLED,
					RejectDetail.PROTOCOL_NOT_ENABLED);
		}
	}

	/**
	 * Exceptions from the controller arrive wrapped in InvocationTargetException. A
	 * DeviceNotAuthorizedException cause is mapped to DEVICE_NOT_AUTHORIZED, and any other cause
	 * to MESSAGE_PROCESSING_FAILED. Reflection problems map to INTERNAL_ERROR.
	 */
	private Message callControllerRequestResponseMethod(ControllerMethodAdapter controllerAdapter,
	                                                    ChannelHandlerContext ctx, Message message,
	                                                    ChannelScope scope) throws
			MessageRejectedException {

		try {

			Object[] arguments = ControllerHelper.resolveMethodArguments(controllerAdapter, message, scope, ctx);

			logger.debug("Calling controller method '{}'", controllerAdapter.getMethod());

			Message response = (Message) controllerAdapter.getMethod().invoke(controllerAdapter.getController(),
					arguments);
			logger.debug("Controller method run ok, returning response '{}'", response);

			return response;

		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof DeviceNotAuthorizedException) {
				logger.warn("Device not authorized");
				throw new MessageRejectedException(RejectReason.DEVICE_NOT_AUTHORIZED,
						RejectDetail.CONTROLLER_THREW_EXCEPTION, e);
			}
			logger.error("Controller method threw business exception", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail
					.CONTROLLER_THREW_EXCEPTION, e);
		} catch (IllegalAccessException e) {
			logger.error("Controller method can't be invoked", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail.INTERNAL_ERROR, e);
		} catch (IllegalArgumentException e) {
			logger.error("Controller method argument mapping failed", e);
			throw new MessageRejectedException(RejectReason.MESSAGE_PROCESSING_FAILED, RejectDetail.INTERNAL_ERROR, e);
		} catch (DeviceNotAuthorizedException e) {
			logger.warn("Device not authorized");
			throw new MessageRejectedException(RejectReason.DEVICE_NOT_AUTHORIZED,
					RejectDetail.CONTROLLER_THREW_EXCEPTION, e);
		}
	}

	/**
	 * Runs in two stages: the signature requirement first, then access. Both a device annotation
	 * and a user annotation may be present, in which case both conditions must hold. A method with
	 * no access annotation is rejected at runtime as well, although findControllers already
	 * refuses such methods at startup.
	 */
	private void checkMethodPermissions(ControllerMethodAdapter controllerAdapter, DigitallySignedMessage
			digitallySignedMessage, ChannelScope scope) throws
			MessageRejectedException {

		logger.debug("Checking permissions for controller method [{}:{}]",
				controllerAdapter.getController(),
				controllerAdapter.getMethod().getName());

		if (controllerAdapter.getMethod().isAnnotationPresent(RequireSignedMessage.class)) {
			logger.debug("Method {} require digitally signed message, checking digital signature",
					controllerAdapter.getMethod().getName());

			if (digitallySignedMessage == null) {
				logger.error("Method {}() require to process only digitally signed message, but raw received. Rejecting.",
						controllerAdapter.getMethod().getName());
				throw new MessageRejectedException(RejectReason.PERMISSION_DENIED, RejectDetail.MSG_MUST_BE_SIGNED);
			}

			try {
				RequireSignedMessage requireSignedMessageAnnotation = controllerAdapter.getMethod().getAnnotation(RequireSignedMessage.class);

				// Verifies the signature over the exact embedded bytes that the inner message was
				// parsed from, using the key alias named on the method's annotation and the
				// certificate version sent with the message.
				bridge.getDigitalSignatureService().verifyDigitalSignature(digitallySignedMessage.getEmbeddedMessage().toByteArray(),
						digitallySignedMessage.getSignature().toByteArray(),
						digitallySignedMessage.getSignatureAlgorithm(),
						requireSignedMessageAnnotation.alias(),
						digitallySignedMessage.getCertVersion());

			} catch (Exception e) {
				// Any exception from verification, including an unknown alias or algorithm,
				// becomes the same DIG_SIG_VERIFY_FAILED rejection; the cause is only logged.
				logger.warn("Digital signature verification failed", e);
				throw new MessageRejectedException(RejectReason.PERMISSION_DENIED, RejectDetail.DIG_SIG_VERIFY_FAILED);
			}

		} else {
			// A signed message sent to a method that does not require a signature is accepted
			// without verifying the signature.
			if (digitallySignedMessage != null) {
				logger.warn("Received digitally signed message, but controller method does not force message to be digitally signed");
			}
		}

		// Public access ends the check here, so device and user annotations on the same method are
		// never evaluated.
		if (controllerAdapter.getMethod().isAnnotationPresent(AccessibleDefaultPublic.class)) {
			logger.debug("Method [{}] has public access, passing", controllerAdapter.getMethod().getName());
			return;
		}

		// to detect forgotten permissions declaration in method
		int foundPermAnnotations = 0;

		if (controllerAdapter.getMethod().isAnnotationPresent(AccessibleByAuthenticatedDevice.class)) {
			foundPermAnnotations++;
			if (!scope.isDeviceAuthenticated()) {
				logger.warn("Device not authenticated, rejecting message");
				throw new MessageRejectedException(RejectReason.PERMISSION_DENIED);
			}
		}

		if (controllerAdapter.getMethod().isAnnotationPresent(AccessibleByAuthenticatedUser.class)) {
			foundPermAnnotations++;
			// getUserSession() is called without a null check, so the scope must always hold a
			// session object, even before any login.
			if (!scope.getUserSession().isAuthenticated()) {
				logger.warn("User not authenticated, rejecting message");
				throw new MessageRejectedException(RejectReason.PERMISSION_DENIED);
			}
		}

		if (foundPermAnnotations == 0) {
			logger.error("Controller method [{}:{}] has not specified any permissions, rejecting message. This is a bug, plase report.",
					controllerAdapter.getController(),
					controllerAdapter.getMethod().getName());
			throw new MessageRejectedException(RejectReason.PERMISSION_DENIED);
		}
	}

	/**
	 * The lookup uses the runtime class's canonical name. For example, a payload of class a.b.Ping
	 * looks up the key "a.b.Ping", and no entry yields MESSAGE_UNKNOWN with INTERNAL_ERROR detail.
	 */
	private ControllerMethodAdapter findControllerMethod(Message message) throws MessageRejectedException {
		logger.debug("Finding controller method for message [{}]", message);

		ControllerMethodAdapter adapter = methods.get(message.getClass().getCanonicalName());
		if (adapter == null) {
			logger.debug("Controller method for message [{}] not found, rejecting message", message.getClass());

			throw new MessageRejectedException(RejectReason.MESSAGE_UNKNOWN, RejectDetail
					.INTERNAL_ERROR);
		}
		logger.debug("Found [{}:{}] for message [{}]", adapter.getController(), adapter.getMethod().getName(),
				message);
		return adapter;
	}

	/**
	 * ControllerHelper.find returns each annotated adapter together with its annotation. Request
	 * mappings are validated and indexed first, and event hooks are grouped by type after that.
	 */
	private void findControllers(Set<Object> controllers) {
		methods = new HashMap<String, ControllerMethodAdapter>();
		eventMethods = new HashMap<ChannelEvent.Events, ArrayList<ControllerMethodAdapter>>();

		HashMap<ControllerMethodAdapter, RequestMapping> requestMappings =
				ControllerHelper.find(controllers, RequestMapping.class);

		for (ControllerMethodAdapter adapter : requestMappings.keySet()) {

			RequestMapping requestMapping = requestMappings.get(adapter);
			String clazz = requestMapping.value().getCanonicalName();
			Method method = adapter.getMethod();

			logger.debug("Found '{}.{}()' as handle method for '{}'", method.getDeclaringClass().getCanonicalName(),
					method.getName(), clazz);

			if (methods.containsKey(clazz)) {
				throw new Error("Duplicate mapping found ('" + requestMapping.value().getCanonicalName() + "')");
			}

			// check if method has any security is set
			if(!method.isAnnotationPresent(AccessibleDefaultPublic.class) &&
					!method.isAnnotationPresent(AccessibleByAuthenticatedDevice.class) &&
					!method.isAnnotationPresent(AccessibleByAuthenticatedUser.class)) {
				throw new Error(String.format("Method '%s.%s()' has no security specified", method.getDeclaringClass().getCanonicalName(), method.getName()));
			}

			// Only mappings that passed both the duplicate check and the access-annotation check
			// are registered.
			methods.put(clazz, adapter);
		}


		HashMap<ControllerMethodAdapter, ChannelEvent> channelEvents =	ControllerHelper.find(controllers, ChannelEvent.class);

		for (ControllerMethodAdapter adapter : channelEvents.keySet()) {
			Method method = adapter.getMethod();
			ChannelEvent channelEvent = channelEvents.get(adapter);
			ChannelEvent.Events eventType = channelEvent.type();

			// Creates the list lazily, so only event types that actually have methods appear in
			// the map.
			if (!eventMethods.containsKey(eventType)) {
				eventMethods.put(eventType, new ArrayList<ControllerMethodAdapter>());
			}

			logger.debug("Found '{}.{}()' as channel event handle method for '{}'", method.getDeclaringClass()
					.getCanonicalName(), method.getName(), eventType);

			eventMethods.get(eventType).add(adapter);
		}

	}

	/**
	 * Each hook gets a null message, so event methods can receive only scope-derived arguments. A
	 * MethodCallFailedException is logged and the loop goes on, so one failing hook does not stop
	 * later hooks or the forwarding of the event.
	 */
	private void callEventMethods(ChannelEvent.Events eventType, final ChannelHandlerContext ctx) {

		ChannelScope scope = (ChannelScope) ctx.getChannel().getAttachment();
		Collection<ControllerMethodAdapter> adapters = eventMethods.get(eventType);

		if (adapters != null) {
			for (ControllerMethodAdapter adapter : adapters) {
				try {
					ControllerHelper.callControllerMethod(adapter, null, scope);
				} catch (MethodCallFailedException ex) {
					logger.error("Calling of controller method failed", ex);
				}
			}
		}

	}

	/**
	 * Carries the inner message together with its own protocol, because the outer header's
	 * protocol describes the envelope, not the message inside it.
	 */
	private class ExtractedEmbeddedMessage {
		private Message message;
		private Protocol protocol;
	}
}
