/*
 * Looks up the entrance URL details of an ad position by its id.
 */
package com.zennerix.adscounter.integration.adsmedia;

import com.zennerix.adsmedia.facade.model.appentrance.AppEntranceUrlVO;

/**
 * 广告位后台对接接口
 */
public interface AdsmediaService {

    AppEntranceUrlVO getUrl(String positionId);
}
