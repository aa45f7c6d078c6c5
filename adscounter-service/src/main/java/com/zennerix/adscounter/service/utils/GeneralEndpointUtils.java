/*
 * Builds endpoint models from a KeyValueMap of log fields with short keys. One builder makes an
 * EffectEndpoint using a fallback conversion type, and the other makes a GeneralEndpoint tagged
 * with a dot type. Numbers are parsed with NumberUtils, so missing or malformed values become 0,
 * or the stated default, instead of throwing. Both builders turn off sending to the data center,
 * and both split "tagid" into an app key and a business name. A small check also tests whether a
 * ticket's type is 12 or 13.
 */
package com.zennerix.adscounter.service.utils;

import com.zennerix.adscounter.facade.mt.Mt;
import com.zennerix.adscounter.model.DotTypeEnum;
import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.consts.Inads;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class GeneralEndpointUtils {

    public static boolean isPanguTicket(Ticket ticket) {
        // The (byte) casts box the literals as Byte, so Objects.equals is true only for a Byte
        // value of 12 or 13. A null ticket gives false.
        return Objects.nonNull(ticket) && (Objects.equals((byte) 12, ticket.getType()) || Objects.equals((byte) 13, ticket.getType()));
    }

    public static EffectEndpoint fromInads(KeyValueMap map, int defaultConversionType) {
        EffectEndpoint e = new EffectEndpoint();
        e.setSendEndpointToDataCenter(false);
        e.setIp(map.getFirst("ip"));
        e.setParam("");
        e.setPhone("");
        e.setIdCardNum("");
        e.setShopCode("");
        e.setOrderId(map.getFirst("bxmid"));
        // A missing or whitespace-only conversion_status becomes "1".
        e.setStatus(StringUtils.defaultIfBlank(map.getFirst("conversion_status"), "1"));
        e.setMt(Mt._7.getOriginal());
        // conversion_type falls back to the caller's default when it is absent or not numeric, for
        // example "abc".
        e.setType(NumberUtils.toInt(map.getFirst("conversion_type"), defaultConversionType));
        // bxmid fills both the order id and the count id.
        e.setCountId(map.getFirst("bxmid"));
        String tagId = map.getFirst("tagid");
        if (StringUtils.isNotBlank(tagId)) {
            // StringUtils.split drops empty tokens. "k1-33" gives app key "k1" and business
            // "ad-33", "a--b" gives "a" and "ad-b", and "-5" gives one token, which leaves both
            // unset.
            String[] arr = StringUtils.split(tagId, "-");
            if (arr.length >= 2) {
                e.setAppKey(arr[0]);
                e.setBusiness("ad-" + arr[1]);
            }
        }
        // toLong returns 0 for a null or unparsable value, so an absent activityid becomes 0.
        e.setActivityId(NumberUtils.toLong(map.getFirst("activityid")));
        e.setTicketId(NumberUtils.toLong(map.getFirst("adid")));
        e.setUid(map.getFirst("uid"));
        e.setAssetsId(map.getFirst("createid"));
        e.setAppos(NumberUtils.toInt(map.getFirst("os")));
        e.setEntranceTicketId(NumberUtils.toLong(map.getFirst("en_adid")));
        e.setEntranceAssetsId(NumberUtils.toLong(map.getFirst("en_cid")));
        e.setBidid(map.getFirst("bidid"));
        e.setObidid(map.getFirst("obidid"));
        e.setAdxAppId(map.getFirst("adx_appid"));
        e.setReferrer(map.getFirst("refer"));
        e.setUserAgent(map.getFirst("ua"));
        return e;
    }

    public static GeneralEndpoint fromInads(DotTypeEnum dotType, KeyValueMap map) {
        GeneralEndpoint e = new GeneralEndpoint();
        // mt is mapped first, so an unsupported mt throws before any other field is filled, and
        // the caller gets the exception.
        setMt2Endpoint(map, e);
        e.setSendEndpointToDataCenter(false);
        e.setDotType(dotType);
        e.setIp(map.getFirst("ip"));
        String tagId = map.getFirst("tagid");
        if (StringUtils.isNotBlank(tagId)) {
            String[] arr = StringUtils.split(tagId, "-");
            if (arr.length >= 2) {
                e.setAppKey(arr[0]);
                e.setBusiness("ad-" + arr[1]);
            }
        }
        e.setSpm(map.getFirst("spm"));
        e.setUid(map.getFirst("uid"));
        // A missing os defaults to 3 here, while the effect builder's default is 0.
        e.setAppos(NumberUtils.toInt(map.getFirst("os"), 3));
        e.setApposVersion(map.getFirst("os_detail"));
        e.setDevm(map.getFirst("device_name"));
        e.setActivityId(NumberUtils.toLong(map.getFirst("activityid")));
        e.setTicketId(NumberUtils.toLong(map.getFirst("adid")));
        e.setAssetsId(map.getFirst("createid"));
        e.setX(map.getFirst("x"));
        e.setY(map.getFirst("y"));
        // The domain value fills both origin and domain.
        e.setOrigin(map.getFirst("domain"));
        e.setDomain(map.getFirst("domain"));
        e.setReferrer(map.getFirst("refer"));
        e.setUserAgent(map.getFirst("ua"));
        e.setOrderId(map.getFirst("bxmid"));
        e.setExt(map.getFirst("ext"));
        // toByte also yields 0 for out-of-range text such as "300", because parsing fails and the
        // default applies.
        e.setTicketType(NumberUtils.toByte(map.getFirst("actype")));
        e.setEntranceTicketId(NumberUtils.toLong(map.getFirst("en_adid")));
        e.setEntranceAssetsId(NumberUtils.toLong(map.getFirst("en_cid")));
        e.setBidid(map.getFirst("bidid"));
        e.setObidid(map.getFirst("obidid"));
        e.setAdxAppId(map.getFirst("adx_appid"));
        e.setScene(NumberUtils.toInt(map.getFirst("scene")));
        e.setPopupId(map.getFirst("popupid"));
        e.setOfferPrice(NumberUtils.toInt(map.getFirst("offer_price")));
        // src_type is stored twice: parsed as an int here and kept as raw text in sourceType
        // below.
        e.setDirect(NumberUtils.toInt(map.getFirst("src_type")));
        e.setTimestamp(NumberUtils.toLong(map.getFirst("time")));
        e.setIsp(map.getFirst("isp"));
        // The raw tagid is kept as the position, beside the split app key and business name set
        // above.
        e.setPosition(map.getFirst("tagid"));
        e.setWokeId(map.getFirst("wokeid"));
        e.setSourceType(map.getFirst("src_type"));
        e.setFmid(map.getFirst("fmid"));
        e.setFmModelId(map.getFirst("fm_model_id"));
        e.setImei(map.getFirst("imei"));
        e.setImeiMd5(map.getFirst("imei_md5"));
        e.setAnid(map.getFirst("androidid"));
        e.setAnidMd5(map.getFirst("androidid_md5"));
        e.setOaid(map.getFirst("oaid"));
        e.setOaidMd5(map.getFirst("oaid_md5"));
        e.setIdfa(map.getFirst("idfa"));
        e.setIdfaMd5(map.getFirst("idfa_md5"));
        e.setLandId(map.getFirst("landid"));
        e.setSspAppId(map.getFirst("ssp_appid"));
        e.setSspPositionId(map.getFirst("ssp_tagid"));
        e.setOcpaOfferPrice(NumberUtils.toInt(map.getFirst("ocpa_offer_price")));
        // Like toByte, toShort returns 0 for empty or out-of-range text.
        e.setTargetConvType(NumberUtils.toShort(map.getFirst("target_conv_type")));
        e.setSettleType(NumberUtils.toByte(map.getFirst("settle_type")));
        e.setSeq(map.getFirst("seq"));
        return e;
    }

    private static void setMt2Endpoint(KeyValueMap map, GeneralEndpoint e) {
        Inads.Mt mt = Inads.Mt.of(map.getFirst("mt"));
        // Exactly six mt values are mapped; any other value reaches default and throws
        // IllegalStateException.
        switch (mt) {
            case IndexShow:
                e.setMt(Mt._9.getOriginal());
                break;
            case ActivityPageShow:
                e.setMt(Mt._3.getOriginal());
                break;
            case ActivityAttend:
                e.setMt(Mt._4.getOriginal());
                break;
            case AdRequest:
                e.setMt(Mt._5.getOriginal());
                break;
            case AdShow:
                e.setMt(Mt._6.getOriginal());
                break;
            case AdClick:
                e.setMt(Mt._7.getOriginal());
                break;
            default:
                throw new IllegalStateException("Unsupported mt: " + mt);
        }
    }
}
