/*
 * A final VKException subtype that is built only from an error code and a message.
 */
package com.uq.blelibrary.exception;

public final class CertificationQuickException extends VKException{

    public CertificationQuickException(String code, String message) {
        super(code, message);
    }
}
