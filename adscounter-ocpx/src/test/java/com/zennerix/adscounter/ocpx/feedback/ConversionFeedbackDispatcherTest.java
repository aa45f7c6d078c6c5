package com.zennerix.adscounter.ocpx.feedback;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.openlog.event.ConversionFeedbackEvent;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class ConversionFeedbackDispatcherTest {

    @Test
    void theConversionDefinitionMapsTheAdvertiserTypeToTheMediaType() {
        // getTargetType is tested here without a factory.
        ConversionFeedbackDispatcher dispatcher = new ConversionFeedbackDispatcher(null);
        // "skipped" has no dash. 8388612 appears twice, and the assertions expect the later pair
        // "8388612-5" to win.
        String convDef = "33554436-1,8388612-4,skipped,8388612-5";

        assertEquals("1", dispatcher.getTargetType("33554436", convDef));
        assertEquals("5", dispatcher.getTargetType("8388612", convDef));
        assertNull(dispatcher.getTargetType("7", convDef));
        assertNull(dispatcher.getTargetType(null, convDef));
    }

    @Test
    void aConversionRatioBelow100DropsPartOfTheFeedbacksAnd100DropsNone() {
        ConversionFeedbackFactory factory = mock(ConversionFeedbackFactory.class);
        ConversionFeedback media = mock(ConversionFeedback.class);
        when(factory.get(RtbMedia.PANGU)).thenReturn(media);
        ConversionFeedbackDispatcher dispatcher = new ConversionFeedbackDispatcher(factory);
        dispatcher.bindTo(new SimpleMeterRegistry());
        // Each dispatch appends a ratio. "0" must drop the feedback, and "100" must always pass it
        // to the media.
        String log = "bxmmedia=pangu&bxmadvertiser=qczj&click_id=c&conv_def=1-4&trackType=1&conv_ratio=";

        dispatcher.dispatch(new ConversionFeedbackEvent(this, OpenLogEventConsumer.parse(log + "0")));
        verify(media, never()).feedback(any(), any(), any());

        dispatcher.dispatch(new ConversionFeedbackEvent(this, OpenLogEventConsumer.parse(log + "100")));
        verify(media).feedback(any(), any(), any());
    }
}
