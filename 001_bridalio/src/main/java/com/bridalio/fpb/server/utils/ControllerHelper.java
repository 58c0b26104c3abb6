/*
 * Links protobuf messages to annotated controller methods through reflection. find scans
 * controller instances for public methods carrying a given annotation and pairs each with its
 * controller. When a message comes in, callControllerMethod fills each method parameter by type
 * (channel scope, user session, handler context, or the message itself), or else from a protobuf
 * field named by @Param, then invokes the method. Failures in resolving or invoking are wrapped in
 * MethodCallFailedException.
 */
package com.bridalio.fpb.server.utils;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.MethodCallFailedException;
import com.bridalio.fpb.server.UserSession;
import com.bridalio.fpb.server.controller.ControllerMethodAdapter;
import com.bridalio.fpb.server.controller.MethodParameter;
import com.bridalio.fpb.server.controller.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of helper tools for controller usage.
 *
 */
public class ControllerHelper {

    private static final Logger logger = LoggerFactory.getLogger(ControllerHelper.class);

    /**
     * Finds methods with annotations of a given type and returns an adaptor
     * containing annotated method and corresponding controller instance.
     * For each annotated method exactly one entry is returned.
     *
     * @param controllers       a collection of controller instances
     * @param annotationClass   annotation type to find
     * @param <T>               annotation type
     *
     * @return  a collection of entries. Each entry contains annotated method and
     *          controller instance. value is one of method's annotations
     */
    public static <T extends Annotation> HashMap<ControllerMethodAdapter, T> find(Set<Object> controllers,
                                                                Class<T> annotationClass) {
        // Keyed by (controller, method) adapter, with the found annotation as the value, so
        // callers can read annotation attributes for routing.
        HashMap<ControllerMethodAdapter, T> ret = new HashMap<>();

        for (Object controller : controllers) {
            // getMethods returns public methods only, inherited ones included, so non-public
            // handlers are never found.
            for (Method method : controller.getClass().getMethods()) {
                T annotation = method.getAnnotation(annotationClass);
                if (annotation != null) {
                    ret.put(new ControllerMethodAdapter(controller, method), annotation);
                }
            }
        }

        return ret;
    }

    /**
     * Resolves arguments for a method invocation on a controller.
     *
     * @param controllerAdapter     ControllerMethodAdapter containing controller instance and
     *                              method to be invoked
     * @param message               received message
     * @param scope                 channel scope of channel over which message was received
     *
     * @return  array of arguments for the controller method invocation
     * @throws IllegalArgumentException is thrown if at least one argument can't be resolved
     */
    public static Object[] resolveMethodArguments(ControllerMethodAdapter controllerAdapter,
                                                  Message message,
                                                  ChannelScope scope,
                                                  ChannelHandlerContext channelHandlerContext
    )  throws IllegalArgumentException {
        ArrayList<Object> arguments = new ArrayList<>();
        Method method = controllerAdapter.getMethod();
        // Parameter types and parameter annotations are read with the same index, so position i in
        // both arrays describes the same parameter.
        Class[] types = method.getParameterTypes();
        Annotation[][] annotationsArray = method.getParameterAnnotations();

        for (int i = 0; i < types.length; i++) {
            Class parameterType = types[i];
            // Null when the parameter has no @Param, so only type matching can resolve it.
            String parameterAnnotationFieldName = extractFieldName(annotationsArray[i]);

            MethodParameter methodParameter = new MethodParameter(i, parameterType, parameterAnnotationFieldName);
            Object argument = resolveArgument(methodParameter, message, scope, channelHandlerContext);

            // A null result means no rule matched; for example a method with an extra String
            // parameter and no @Param fails here, naming the parameter index and the method.
            if (argument == null) {
                throw new IllegalArgumentException(String.format("Can't resolve argument [%s] for method [%s:%s]",
                        i, controllerAdapter.getController().getClass().getName(), method.getName()));
            }

            arguments.add(argument);
        }

        // The array order matches the declared parameter order, as Method.invoke requires.
        return arguments.toArray();
    }

    private static String extractFieldName(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof Param) {
                Param param = (Param) annotation;
                return param.value();
            }
        }

        return null;
    }

    private static Object resolveArgument(MethodParameter methodParameter,
                                          Message message,
                                          ChannelScope channelScope,
                                          ChannelHandlerContext channelHandlerContext
                                          ) {

        if (methodParameter.getType().equals(ChannelScope.class)) {
            return channelScope;
        }

        if (methodParameter.getType().equals(UserSession.class)) {
            return channelScope.getUserSession();
        }

        if (methodParameter.getType().equals(ChannelHandlerContext.class)) {
            return channelHandlerContext;
        }

        // Exact class equality, so a parameter declared as the generic Message interface does not
        // match here.
        if (methodParameter.getType().equals(message.getClass())) {
            return message;
        }

        if (methodParameter.getFieldName() != null) {
            // An unknown field name falls through to null. A known but unset field still gives
            // protobuf's default value.
            Descriptors.FieldDescriptor fieldDescriptor = message.getDescriptorForType().findFieldByName(methodParameter.getFieldName());
            if (fieldDescriptor != null) {
                Object value = message.getField(fieldDescriptor);
                // Protobuf reflection hands enums back as descriptors, so they are turned into the
                // parameter's enum type by their number.
                if (value instanceof Descriptors.EnumValueDescriptor) {
                    return getEnum(methodParameter, (Descriptors.EnumValueDescriptor) value);
                } else {
                    return value;
                }
            }
        }

        return null;
    }

    private static Object getEnum(MethodParameter methodParameter, Descriptors.EnumValueDescriptor value) {
        try {
            // Calls a static valueOf(int) on the parameter type, which protobuf-generated enums
            // provide. Any failure, such as a type without that method, returns null and so makes
            // the argument unresolved.
            return MethodUtils.invokeStaticMethod(methodParameter.getType(), "valueOf", value.getNumber());
        } catch (Exception e) {
            return null;
        }
    }

    public static void callControllerMethod(ControllerMethodAdapter adapter,
                                            Message message,
                                            ChannelScope channelScope) throws MethodCallFailedException {

        try {
            // No handler context is given, so a method that declares a ChannelHandlerContext
            // parameter cannot be resolved on this path and ends in MethodCallFailedException.
            Object[] arguments = resolveMethodArguments(adapter, message, channelScope, null);
            logger.debug("Calling controller method '{}'", adapter.getMethod());
            adapter.getMethod().invoke(adapter.getController(), arguments);
            logger.debug("Controller event handling method run ok");
        } catch (InvocationTargetException e) {
            logger.warn("Controller event handling method '{}' threw business exception", adapter.getMethod(), e);
            throw new MethodCallFailedException("Controller event handling method threw business exception", e.getCause());
        } catch (IllegalAccessException e) {
            logger.error("Controller event handling method can't be invoked", e);
            throw new MethodCallFailedException("Method cannot be invoked", e);
        } catch (IllegalArgumentException e) {
            logger.error("Controller event handling method argument mapping failed", e);
            throw new MethodCallFailedException(e.getMessage(), e);
        }
    }
}
