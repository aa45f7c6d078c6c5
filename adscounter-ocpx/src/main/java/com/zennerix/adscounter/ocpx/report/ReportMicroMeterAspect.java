/*
 * Around advice on report(..) of Reporter beans that counts and logs report failures per media and
 * advertiser pair. The call proceeds normally; any Exception it throws is caught and not rethrown,
 * so callers always see a normal return. A ReportFailException goes to the fail counter with a
 * warn log, and any other Exception goes to the exception counter with an error log. Throwables
 * that are not Exceptions still propagate.
 */
package com.zennerix.adscounter.ocpx.report;

import com.zennerix.adscounter.ocpx.exception.ReportFailException;
import com.zennerix.openlog.sdk.KeyValueMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class ReportMicroMeterAspect {

    private static final Logger log = LoggerFactory.getLogger(ReportMicroMeterAspect.class);

    private final ReportMicroMeter microMeter;

    public ReportMicroMeterAspect(ReportMicroMeter microMeter) {
        this.microMeter = microMeter;
    }

    @Pointcut("this(com.zennerix.adscounter.ocpx.report.Reporter) && execution(* report(..))")
    public void pointcut() {

    }

    @Around("pointcut()")
    public void around(ProceedingJoinPoint point) throws Throwable {
        Object target = point.getTarget();
        // Beans that are not Reporters just proceed, with no counting.
        if (!(target instanceof Reporter)) {
            point.proceed();
            return;
        }
        // The first argument of Reporter.report is the click log, so the cast matches that
        // signature.
        KeyValueMap clickLog = (KeyValueMap) point.getArgs()[0];

        try {
            point.proceed();
        } catch (Exception e){
            // The tag joins the two values, for example media "m1" and advertiser "a1" give
            // "m1-a1", which matches the tag format ReporterDispatcher uses for conv.report.
            String bxmMedia_bxmAdvertiser = clickLog.getFirst("bxmmedia") + "-" + clickLog.getFirst("bxmadvertiser");

            if (e instanceof ReportFailException) {
                microMeter.incrementFail(bxmMedia_bxmAdvertiser);
                log.warn("{} reportFail :{}", bxmMedia_bxmAdvertiser, ExceptionUtils.getMessage(e));
            } else {
                microMeter.incrementException(bxmMedia_bxmAdvertiser);
                log.error("{} reportException :{}", bxmMedia_bxmAdvertiser, ExceptionUtils.getMessage(e));
            }
        }
    }



}
