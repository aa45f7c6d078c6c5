/*
 * Catches ValidateException and EOFException thrown from any controller and logs only their
 * message at info level.
 */
package com.zennerix.adscounter.api.intercepor;

import com.zennerix.warcar.validate.ValidateException;

import java.io.EOFException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class AdscounterExceptionAdvisor {

    private static final Logger log = LoggerFactory.getLogger(AdscounterExceptionAdvisor.class);

    /**
     * Because the handler returns void and writes nothing, the exception stops here and no error
     * body is sent; other exception types pass through untouched.
     */
    @ExceptionHandler(value = {ValidateException.class, EOFException.class})
    public void exceptionHandle(Throwable throwable) {
        log.info("occur ex: {}", throwable.getMessage());
    }
}
