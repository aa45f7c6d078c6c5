/*
 * Uses the parent Meituan reporter's behaviour unchanged and only tags the reports with a
 * different advertiser value.
 */
package com.zennerix.adscounter.ocpx.report.meituanyouxuan;

import com.zennerix.adscounter.integration.meituan.MeituanIntegration;
import com.zennerix.adscounter.integration.meituan.MeituanProperties;
import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.report.meituan.MeituanReporter;
import com.zennerix.warcar.logging.extension.CustomLoggingWriter;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MeituanYouXuanReporter extends MeituanReporter {
    public MeituanYouXuanReporter(MeituanProperties meituanProperties,
                          MeituanIntegration meituanIntegration,
                          @Qualifier("customLoggingWriterForOcpxClickReporting") CustomLoggingWriter customLoggingWriter) {
        super(meituanProperties, meituanIntegration, customLoggingWriter);
    }

    /**
     * Returning this value is the only way this class differs from its parent.
     */
    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.MeiTuanYouXuan;
    }
}
