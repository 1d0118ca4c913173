/*
 * Thrown by checkLicense for an invalid argument; unchecked, since checkLicense declares no throws.
 */
package com.m3839.sdk.paid.internal.exception;

public class CheckException extends RuntimeException {

    public CheckException(String message) {
        super(message);
    }
}
