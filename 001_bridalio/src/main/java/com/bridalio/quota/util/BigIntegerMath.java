/*
 * Static sign and ordering tests for BigInteger, each one compareTo call against zero or a second
 * value; a null argument fails with NullPointerException.
 */
package com.bridalio.quota.util;

import java.math.BigInteger;

/**
 * Commons class for operating with BigInteger
 */
public class BigIntegerMath {

    public static boolean lessOrEqualZero(BigInteger value) {
        return value.compareTo(BigInteger.ZERO) <= 0;
    }

    public static boolean lessThanZero(BigInteger value) {
        return value.compareTo(BigInteger.ZERO) < 0;
    }

    public static boolean greatherThanZero(BigInteger value) {
        return value.compareTo(BigInteger.ZERO) > 0;
    }

    public static boolean leftLessThanRight(BigInteger left, BigInteger right) {
        return left.compareTo(right) < 0;
    }

    public static boolean leftGreatherThanRight(BigInteger left, BigInteger right) {
        return left.compareTo(right) > 0;
    }

    /**
     * Example: with left 5 and right 5 this gives true, while leftGreatherThanRight gives false.
     */
    public static boolean leftGreatherOrEqualsRight(BigInteger left, BigInteger right) {
        return left.compareTo(right) >= 0;
    }

    public static boolean greatherOrEqualsZero(BigInteger value) {
        return value.compareTo(BigInteger.ZERO) >= 0;
    }
}
