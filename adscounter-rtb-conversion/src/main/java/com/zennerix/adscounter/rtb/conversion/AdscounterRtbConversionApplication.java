package com.zennerix.adscounter.rtb.conversion;

import com.zennerix.adscounter.api.autoconfigure.OpenLogClientAutoConfiguration;
import com.zennerix.adscounter.rtb.common.control.DefaultRatioControlRtbIntegrationImpl;
import com.zennerix.adscounter.rtb.common.control.cpa.PreSummaryFeedbackHelper;
import com.zennerix.adscounter.rtb.common.control.db.DBFeedbackFetcher;
import com.zennerix.adscounter.rtb.common.control.plus.PlusQueueService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Consumes the RTB click-tracker logs and the INADS ad logs: media feedback, ratio control, income summary.
 */
@SpringBootApplication
@Import({OpenLogClientAutoConfiguration.class, DefaultRatioControlRtbIntegrationImpl.class, PreSummaryFeedbackHelper.class,
        DBFeedbackFetcher.class, PlusQueueService.class})
public class AdscounterRtbConversionApplication {

    // Beans in the @Import list come from the rtb.common packages, outside this class's package,
    // so component scanning from here would not register them. Listeners in this module take them
    // as constructor arguments.
    public static void main(String[] args) {
        SpringApplication.run(AdscounterRtbConversionApplication.class, args);
    }
}
