package com.zennerix.adscounter.rtb.common.control;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.feedback.ActionType;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.DateHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Records each click handed to ratio control in tbl_rtb_ratio_click, so that a later feedback of its
 * position and ad group can use it; the ad group's shallow ratio is the share of clicks marked valid
 * for conversion feedback.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DefaultRatioControlRtbIntegrationImpl implements RatioControlRtbIntegration {

    private final PositionRtbService positionRtbService;
    private final JdbcTemplate jdbcTemplate;

    @Override
    public void onClick(RtbIntegration integration, KeyValueMap clickLog, String adGroupId, String app) {
        String positionId = clickLog.getFirst("tagid");
        PositionRtb config = positionRtbService.get(positionId);
        // A click of a position with no RTB config gets no row, so DBFeedbackFetcher never returns
        // it.
        if (Objects.isNull(config)) {
            log.debug("[{}] No RTB config, click not recorded", positionId);
            return;
        }
        PositionRtb.RatioControl control = chooseCvrControl(config, adGroupId);
        // With no control or no shallow ratio, the ratio is 1. nextDouble is below 1, so every
        // click is then marked valid. A ratio of 0.3 marks about three clicks in ten.
        double ratio = control == null || control.getShallowRatio() == null ? 1 : control.getShallowRatio();
        // A position summed by income records its clicks as TICKET_CONVERSION whatever their mt. A
        // log matching no action gets a null action_type.
        ActionType actionType = ActionType.of(clickLog, config);
        // Date and hour are those of recording, and DBFeedbackFetcher matches on them. The log is
        // stored as JSON so the fetcher can rebuild it.
        jdbcTemplate.update("INSERT INTO tbl_rtb_ratio_click (position_id, ad_group_id, app, action_type,"
                        + " is_valid_conversion, click_date, click_hour, click_log) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                positionId, adGroupId, app, actionType == null ? null : actionType.name(),
                ThreadLocalRandom.current().nextDouble() < ratio ? 1 : 0, DateHelper.getDate(), DateHelper.format("HH"),
                JSON.toJSONString(clickLog));
    }

    /**
     * @return the position's ratio control of the ad group, else its control without an ad group, else null
     */
    public static PositionRtb.RatioControl chooseCvrControl(PositionRtb positionRtb, String adGroupId) {
        List<PositionRtb.RatioControl> controls = positionRtb.getRatioControls();
        if (controls == null) {
            return null;
        }
        // An exact ad group match wins over a blank one, and the first match in list order is
        // taken. A null adGroupId also matches a control whose ad group id is null.
        return controls.stream().filter(c -> Objects.equals(c.getAdGroupId(), adGroupId)).findFirst()
                .orElseGet(() -> controls.stream().filter(c -> StringUtils.isBlank(c.getAdGroupId())).findFirst()
                        .orElse(null));
    }
}
