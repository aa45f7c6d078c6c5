package com.zennerix.adscounter.rtb.common.control.db;

import com.alibaba.fastjson.JSON;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.feedback.SmartConvType;
import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Reads the clicks ratio control recorded (tbl_rtb_ratio_click) back as feedback requests.
 */
@Service
@RequiredArgsConstructor
public class DBFeedbackFetcher {

    /**
     * Newest rows come first, so with more matches than size the oldest are left out.
     */
    private static final String SQL = "SELECT ad_group_id, click_log FROM tbl_rtb_ratio_click"
            + " WHERE position_id = :positionId AND ad_group_id IN (:adGroupIds) AND click_date = :date"
            + " AND click_hour = :hour AND action_type = :actionType AND is_valid_conversion = :valid"
            + " ORDER BY id DESC LIMIT :size";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * @return the newest matching clicks, at most the request's size, each as a feedback of the request's position
     */
    public List<FeedbackRequest> fetch(DBFetchRequest request) {
        PositionRtb config = request.getPositionRtb();
        // A null action type binds NULL, which no row equals in SQL, so nothing is returned.
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("positionId", config.getPositionId())
                .addValue("adGroupIds", request.getFetchAdGroupIds())
                .addValue("date", request.getDate())
                .addValue("hour", request.getHour())
                .addValue("actionType", request.getActionType() == null ? null : request.getActionType().name())
                .addValue("valid", request.getIsValidConversion())
                .addValue("size", request.getSize());
        return jdbcTemplate.query(SQL, params, (rs, i) -> {
            KeyValueMap clickLog = JSON.parseObject(rs.getString("click_log"), KeyValueMap.class);
            // The ad group comes from the row, not the log. The event is the position's target one
            // at conversion level 1.
            return FeedbackRequest.builder()
                    .config(config)
                    .conversionLevel(1)
                    .keyValueMap(clickLog)
                    .eventType(config.getTargetOneRtb())
                    .referrer(clickLog.getRef())
                    .clickId(clickLog.getFirst("click_id"))
                    .smartConvType(SmartConvType.NONE)
                    .actionType(request.getActionType())
                    .adGroupId(rs.getString("ad_group_id"))
                    .build();
        });
    }
}
