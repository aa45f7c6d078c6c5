/*
 * Holds a reward callback payload: rewardDetail gives the reward amounts per media, and list gives
 * the sessions per media that those rewards are split across.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.facaishu;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;

/**
 *  Request: {"jsonData":"{"rewardDetail":[{"media":"9","reward":"24"},{"media":"38","reward":"8"}],"list":[{"media":"9","sessionId":"101699288341459059204","orderTime":"20231106.140736"}]}"}
 */
@Data
public class FacaishuData {

    List<RewardDetail> rewardDetail;
    List<BxmDetail> list;

    @Data
    public static class RewardDetail {
        private String media;
        private String reward;
    }

    @Data
    public static class BxmDetail {
        private String media;
        private String sessionId;
        private String orderTime;

        /**
         * 创建唯一
         *
         * @return
         */
        public String createKey() {
            // Joins sessionId and orderTime with an underscore, e.g. s1 and t1 give s1_t1, so one
            // session at two order times counts as two separate entries.
            return sessionId + "_" + orderTime;
        }
    }

    /**
     * 无效
     *
     * @return
     */
    public boolean isInvalid() {
        // True when either list is null or empty, since a split needs both rewards and sessions.
        return CollectionUtils.isEmpty(rewardDetail) || CollectionUtils.isEmpty(list);
    }
}
