/*
 * Writes and reads integer lengths in DER length form. Values up to 127 take one byte. Larger
 * values take a byte of 0x80 plus the count of bytes that follow, then the value in big-endian
 * order. The class keeps no state, so one instance can be shared.
 */
package com.bridalio.fpb.protobuf;

import org.jboss.netty.buffer.ChannelBuffer;

@SuppressWarnings({"NumericCastThatLosesPrecision", "NumericCastThatLosesPrecision", "NumericCastThatLosesPrecision"})
public class DERLengthSerializer {

    // For example, 300 needs two bytes and is written as 0x82 0x01 0x2C.
    public void serialize(Integer value, ChannelBuffer output) {
        if (value <= 0x7f) {
            output.writeByte(value);
        } else { // long form
            int numberOfBytes = countBytes(value);

            byte[] bytes = encodeInt(value, numberOfBytes);
            output.writeBytes(bytes);
        }
    }

    // If not all long-form bytes have arrived, this returns null with the first byte already read
    // from the buffer. For example, 0x82 0x01 0x2C returns 300.
    public Integer deserialize(ChannelBuffer input) {
        byte firstByte = input.readByte();

        if ((firstByte & 0x80) == 0) { // short form
            return (int) firstByte;
        } else { // long form
            int numberOfLengthBytes = numberOfLengthBytes(firstByte);

            // Four bytes is the most an int can hold.
            if (numberOfLengthBytes <= 0 || numberOfLengthBytes > 4) {
                throw new FrameDecodingException("long form firstByte has to be within the interval (0, 4>");
            }

            if (input.readableBytes() < numberOfLengthBytes) {
                return null; // rollback, keep reading frame
            }

            byte[] lengthOctets = new byte[numberOfLengthBytes];
            input.readBytes(lengthOctets);

            return decodeInt(lengthOctets);
        }
    }

    // For example, 0x82 gives 2, and any byte below 0x80 gives 0.
    public static int numberOfLengthBytes(byte firstByte) {
        return ((firstByte & 0x80) == 0) ? 0 : firstByte & 0x7f;
    }

    private int decodeInt(byte[] lengthOctets) {
        int length = 0;
        for (int i = 0; i < lengthOctets.length; i++) {
            length |= (lengthOctets[i] & 0xff) << 8 * (lengthOctets.length - i - 1);
        }
        return length;
    }

    // Finds the smallest n for which 2^(8n)-1 is at least value. The double-to-int cast saturates
    // at Integer.MAX_VALUE, so the loop ends by n = 4 for any int.
    private static int countBytes(int value) {
        int numBytes = 1;
        while (((int) (Math.pow(2, 8 * numBytes) - 1)) < value) {
            numBytes++;
        }
        return numBytes;
    }

    private byte[] encodeInt(Integer value, int numberOfBytes) {
        byte[] bytes = new byte[1 + numberOfBytes];
        bytes[0] = (byte) (0x80 | numberOfBytes);

        for (int i = 1; i < bytes.length; i++) {
            bytes[i] = (byte) ((value >> 8 * (numberOfBytes - i)) & 0xff);
        }
        return bytes;
    }
}
