package com.zennerix.adscounter.rtb.common.feedback;

import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.consts.Inads;

import lombok.RequiredArgsConstructor;

/**
 * 引发回传的 inads 行为
 */
@RequiredArgsConstructor
public enum ActionType {
    ACTIVITY_ATTEND(Inads.Mt.ActivityAttend),
    TICKET_CLICK(Inads.Mt.AdClick),
    TICKET_CONVERSION(Inads.Mt.AdConversion);

    private final Inads.Mt mt;

    /**
     * @param config the position's RTB config; a position summed by income feeds its clicks back as
     *               conversions
     * @return TICKET_CONVERSION for such a position, else the action of the log's mt, null when the
     * log is none of them
     */
    public static ActionType of(KeyValueMap log, PositionRtb config) {
        // This check comes before the mt, so for such a position the log's mt does not matter.
        if (config != null && config.isSummaryByIncome()) {
            return TICKET_CONVERSION;
        }
        Inads.Mt mt = Inads.Mt.of(log.getFirst("mt"));
        for (ActionType actionType : values()) {
            if (actionType.mt == mt) {
                return actionType;
            }
        }
        return null;
    }
}
