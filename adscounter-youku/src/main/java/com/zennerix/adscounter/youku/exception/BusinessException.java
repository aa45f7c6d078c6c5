/*
 * Unchecked exception whose message is the text sent back to the client.
 */
package com.zennerix.adscounter.youku.exception;

public class BusinessException extends RuntimeException {
    public BusinessException(){ super(); }

    public BusinessException(String message){super(message);}
}
