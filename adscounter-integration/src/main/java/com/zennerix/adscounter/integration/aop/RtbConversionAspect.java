/*
 * Hands each normal return from an RtbConversion implementation to one InvokeInterceptor. The
 * interceptor runs only when the return value is an RtbConversionResponse, the first argument is
 * an RtbConversionRequest and the target is an RtbConversion; any other call passes through
 * untouched. A thrown method skips the advice entirely. An Exception from the interceptor is
 * logged and swallowed, so the caller still gets the method's original return value.
 */
package com.zennerix.adscounter.integration.aop;

import com.zennerix.adscounter.integration.RtbConversion;
import com.zennerix.adscounter.integration.RtbConversionRequest;
import com.zennerix.adscounter.integration.RtbConversionResponse;
import com.google.common.base.Preconditions;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对所有 RtbConversion 实现类进行切面处理
 * 在方法返回后，交由 {@link InvokeInterceptor} 对请求与返回内容进行处理
  */
@Aspect
public class RtbConversionAspect {

    private static final Logger log = LoggerFactory.getLogger(RtbConversionAspect.class);

    private final InvokeInterceptor interceptor;

    public RtbConversionAspect(InvokeInterceptor interceptor) {
        // A null interceptor fails here with NullPointerException, so the advice never needs to
        // check it.
        Preconditions.checkNotNull(interceptor);
        this.interceptor = interceptor;
    }

    /**
     * Matches join points whose executing object is an RtbConversion instance; the advice then
     * narrows by argument and return types.
     */
    @Pointcut("this(com.zennerix.adscounter.integration.RtbConversion)")
    public void pointcut() {
    }

    @AfterReturning(value = "pointcut()", returning = "result")
    public void afterReturning(JoinPoint point, Object result) throws Throwable {
        // 1. return RtbConversionResponse
        if (!(result instanceof RtbConversionResponse)) {
            // A null result also fails instanceof, so void methods and null returns are skipped.
            return;
        }
        // 2. get RtbConversionRequest
        final Object[] args = point.getArgs();
        if (args.length == 0) {
            return;
        }
        // Only the first argument is inspected; a request passed in any other position is not
        // picked up.
        Object arg = args[0];
        if (!(arg instanceof RtbConversionRequest)) {
            return;
        }

        // 3. get RtbConversion
        final Object target = point.getTarget();
        if (!(target instanceof RtbConversion)) {
            return;
        }

        RtbConversion conversion = (RtbConversion) target;
        RtbConversionRequest request = (RtbConversionRequest) arg;
        RtbConversionResponse response = (RtbConversionResponse) result;
        try {
            interceptor.intercept(conversion, request, response);
        } catch (Exception e) {
            log.error("intercept: ", e);
        }
    }
}
