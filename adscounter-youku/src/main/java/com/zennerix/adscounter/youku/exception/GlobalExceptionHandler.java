/*
 * Maps exceptions thrown from controllers to plain-text HTTP responses through Spring's
 * @ControllerAdvice. Spring picks the handler whose declared exception type is the closest match,
 * so BusinessException reaches its own handler rather than the Exception catch-all. Most handlers
 * return the exception message with status 400. Unreadable request bodies and uncaught exceptions
 * are logged with their stack trace and get a fixed Chinese message instead of the raw one.
 * Business errors return their message with status 500.
 */
package com.zennerix.adscounter.youku.exception;

import com.zennerix.warcar.validate.ValidateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log =  LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(UnsupportedOperationException.class)
    @ResponseBody
    public ResponseEntity<String> unsupportedOperation(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(IllegalStateException.class)
    @ResponseBody
    public ResponseEntity<String> illegalStateException(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(IllegalArgumentException.class)
    @ResponseBody
    public ResponseEntity<String> illegalArgument(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @ResponseBody
    public ResponseEntity<String> HttpRequestMethodNotSupportedException(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    @ResponseBody
    public ResponseEntity<String> missingServletRequestParameterException(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ValidateException.class)
    @ResponseBody
    public ResponseEntity<String> ValidateException(Throwable throwable) {
        return new ResponseEntity<String>(throwable.getMessage(), HttpStatus.BAD_REQUEST);
    }

    @ResponseBody
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public ResponseEntity<String> HttpMessageNotReadableException(Throwable throwable) {
        log.error(throwable.getMessage(), throwable);
        return new ResponseEntity<String>("请填写正确的参数", HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(Exception.class)
    @ResponseBody
    public ResponseEntity<String> exception(Throwable throwable) {
        log.error(throwable.getMessage(), throwable);
        return new ResponseEntity<String>("服务器错误", HttpStatus.INTERNAL_SERVER_ERROR);
    }
    @ExceptionHandler(BusinessException.class)
    @ResponseBody
    public ResponseEntity<String> businessException(Throwable throwable) {
        // Only the message is logged, without a stack trace, because these are expected outcomes
        // such as a repeated claim.
        log.error("business error - {}", throwable.getMessage());
        return new ResponseEntity<>(throwable.getMessage(),HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @ExceptionHandler({BindException.class, MethodArgumentNotValidException.class})
    @ResponseBody
    public ResponseEntity<String> BindException(Throwable throwable) {
        log.error("validate error {}", throwable.getMessage());
        // Field errors in the message are separated by ';', and the last segment ends with the
        // constraint's text, e.g. "... default message [手机号不能为空]]".
        String [] msg = throwable.getMessage().split(";");
        // Stripping "default", "message", brackets and spaces turns " default message [手机号不能为空]]"
        // into "手机号不能为空"; any spaces inside the constraint message itself are removed as well.
        String finalmsg = msg[msg.length - 1].replace("default", "").replace("message", "")
                .replace("[", "").replace("]", "").replace(" ", "");
        return new ResponseEntity<>(finalmsg, HttpStatus.BAD_REQUEST);
    }
}
