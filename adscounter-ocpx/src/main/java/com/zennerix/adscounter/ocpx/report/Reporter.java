/*
 * Contract for an advertiser-specific conversion reporter: report sends the click log together
 * with a feedback URL, and rtbAdvertiser gives the key ReporterFactory registers it under.
 */
package com.zennerix.adscounter.ocpx.report;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.Objects;

public interface Reporter {

    String NAME_EXT_PARAMS = "ext_params";
    String NAME_X_OS = "x_os";


    /**
     * Failures may be thrown; ReportMicroMeterAspect counts them by media and advertiser.
     */
    void report(KeyValueMap clickTrackerLog,String feedbackUrl) throws Exception;

    RtbAdvertiser rtbAdvertiser();

    /**
     * Returns "" for null, otherwise the object's toString.
     */
    default String getDefault(Object object) {
        return Objects.toString(object, "");
    }
}
