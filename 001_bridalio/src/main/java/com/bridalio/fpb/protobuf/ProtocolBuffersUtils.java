/*
 * Finds the generated Java class for a protobuf message descriptor by following the file's
 * java_package, java_multiple_files and java_outer_classname options, gets a message's default
 * instance by reflection, and prints byte arrays as binary text. Class-loading and reflection
 * failures are rethrown as BrokenConventionException.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.reflect.MethodUtils;

public class ProtocolBuffersUtils {
    private ProtocolBuffersUtils() {
    }

    /**
     * With java_multiple_files set, the message is a top-level class in the package; otherwise it
     * is nested in the outer class and joined with '$', for example "com.x.Outer$Person", so that
     * ClassUtils can load it.
     */
    public static Class<? extends Message> getMessageClass(Descriptors.Descriptor messageDescriptor, Descriptors.FileDescriptor protocolDescriptor) {
        Validate.isTrue(messageDescriptor != null, "'messageDescriptor' cannot be null");
        Validate.isTrue(protocolDescriptor != null, "'protocolDescriptor' cannot be null");
        String javaPackage = protocolDescriptor.getOptions().getJavaPackage();
        boolean multipleFiles = protocolDescriptor.getOptions().getJavaMultipleFiles();
        String messageName = messageDescriptor.getName();

        if (multipleFiles) {
            return getMessageClass(javaPackage + ClassUtils.PACKAGE_SEPARATOR + messageName);
        } else {
            String enclosingClassName = javaPackage + ClassUtils.PACKAGE_SEPARATOR + getOuterClassName(protocolDescriptor);
            return getMessageClass(enclosingClassName + ClassUtils.INNER_CLASS_SEPARATOR + messageName);
        }
    }

    private static String getOuterClassName(Descriptors.FileDescriptor protocolDescriptor) {
        String outerClassName = protocolDescriptor.getOptions().getJavaOuterClassname();
        if (StringUtils.isNotEmpty(outerClassName)) {
            return outerClassName;
        }
        // With no explicit outer class name, the name comes from the file name: directory and
        // ".proto" are removed, non-alphanumeric characters are dropped, and a lowercase letter is
        // upper-cased at the start or after a digit or a dropped character. For example,
        // "foo/my_file2x.proto" becomes "my_file2x", then "MyFile2X".
        String fileName = protocolDescriptor.getName();
        String baseName = StringUtils.removeEnd(fileName.substring(fileName.lastIndexOf('/') + 1), ".proto");
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : baseName.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                builder.append(capitalizeNext ? Character.toUpperCase(c) : c);
                capitalizeNext = false;
            } else if (c >= 'A' && c <= 'Z') {
                builder.append(c);
                capitalizeNext = false;
            } else if (c >= '0' && c <= '9') {
                builder.append(c);
                capitalizeNext = true;
            } else {
                capitalizeNext = true;
            }
        }
        return builder.toString();
    }

    private static Class<? extends Message> getMessageClass(String className) {
        try {
            return (Class<? extends Message>) ClassUtils.getClass(className);
        } catch (ClassNotFoundException e) {
            throw new BrokenConventionException("Message represented by [" + className + "] cannot be loaded");
        }
    }

    public static Message defaultInstance(Class<? extends Message> messageClass) {
        Validate.isTrue(messageClass != null, "'messageClass' cannot be null");
        try {
            // Calls the static getDefaultInstance method on the message class, and reports each
            // kind of reflective failure with its own message.
            return (Message) MethodUtils.invokeStaticMethod(messageClass, "getDefaultInstance");
        } catch (NoSuchMethodException e) {
            throw new BrokenConventionException("Class [" + messageClass + "] does not declare a static method called [getDefaultInstance]");
        } catch (IllegalAccessException e) {
            throw new BrokenConventionException("Static method called [getDefaultInstance] class [" + messageClass + "] is not accessible");
        } catch (InvocationTargetException e) {
            throw new BrokenConventionException("Invocation of [getDefaultInstance] class [" + messageClass + "] failed");
        }
    }

    public static String toString(byte[] bytes) {
        Validate.isTrue(bytes != null, "'bytes' cannot be null");
        StringBuilder buffer = new StringBuilder("[");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }

            buffer.append(" ")
                    .append(StringUtils.leftPad(Integer.toBinaryString(bytes[i] & 0xff), 8, '0'));
        }
        return buffer.append(" ]").toString();
    }
}
