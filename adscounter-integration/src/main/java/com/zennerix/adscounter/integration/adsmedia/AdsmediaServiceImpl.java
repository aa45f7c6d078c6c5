/*
 * Fetches an ad position's entrance URL through a facade service. When the result carries a
 * domain, the host of its normal URL is replaced with that domain. Unsuccessful results and
 * exceptions are logged and turned into null, so callers must check for null.
 */
package com.zennerix.adscounter.integration.adsmedia;

import com.zennerix.adsmedia.facade.model.appentrance.AppEntranceUrlVO;
import com.zennerix.adsmedia.facade.service.AppEntranceFacadeService;
import com.zennerix.warcar.utils.response.ResultModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Scans the adsmedia facade package for Feign client interfaces.
 */
@EnableFeignClients("com.zennerix.adsmedia.facade")
@Configuration
public class AdsmediaServiceImpl implements AdsmediaService {

    private final static Logger log = LoggerFactory.getLogger(AdsmediaServiceImpl.class);

    @Autowired
    AppEntranceFacadeService appEntranceFacadeService;

    @Override
    public AppEntranceUrlVO getUrl(String positionId) {
        try {
            ResultModel<AppEntranceUrlVO> resultModel = appEntranceFacadeService.getUrl(positionId);
            if(resultModel.isSuccessed()){
                AppEntranceUrlVO appEntranceUrlVO =  resultModel.getReturnValue();
                String normal = appEntranceUrlVO.getNormal();
                //将域名的主域名替换成域名池的子域名
                if(StringUtils.isNotBlank(appEntranceUrlVO.getDomain())){
                    // Only the host is replaced, so the scheme, port, path and query of the normal
                    // URL stay as they were.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(normal);
                    builder.host(appEntranceUrlVO.getDomain());
                    normal = builder.build().toString();
                    // The rewritten URL goes back into the same object that is returned.
                    appEntranceUrlVO.setNormal(normal);
                }

                return appEntranceUrlVO;
            }else{
                log.error("开发者后台异常，获取广告位链接失败！-->{},{}",resultModel.getErrorCode(),resultModel.getErrorDesc());
            }
        }catch (Exception e){
            // Any exception from the remote call or the host rewrite ends here and leads to the
            // null return.
            log.error("获取广告位链接异常",e);
        }
        return null;
    }
}
