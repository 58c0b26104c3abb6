/*
 * Unchecked exception thrown when frame bytes, such as a length prefix, cannot be decoded.
 */
package com.bridalio.fpb.protobuf;

public class FrameDecodingException extends RuntimeException {
    public FrameDecodingException(String message) {
        super(message);
    }
}
