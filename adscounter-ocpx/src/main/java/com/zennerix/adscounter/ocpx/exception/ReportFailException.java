/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.zennerix.adscounter.ocpx.exception;

public class ReportFailException extends RuntimeException {
    public ReportFailException(String msg) {
        super(msg);
    }
}
