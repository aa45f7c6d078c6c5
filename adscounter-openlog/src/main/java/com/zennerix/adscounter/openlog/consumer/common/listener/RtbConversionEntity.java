/*
 * Holds one conversion record as 25 mutable fields that are set and read through plain accessors,
 * with getTimeOf deriving a LocalDateTime from the millisecond time field. Equality and hashing
 * cover all 25 fields in the same order and with the same null handling, so two records are equal
 * exactly when every field matches, with two nulls counting as a match. Instances are Serializable
 * under a fixed version id, and Lombok's @ToString generates the text form from the fields. Each
 * instance keeps only its own fields, with no shared or static state beyond the version id.
 */
package com.zennerix.adscounter.openlog.consumer.common.listener;

import com.zennerix.warcar.utils.localdate.LocalDateTimeHelper;
import lombok.ToString;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Optional;

@Deprecated
@ToString
public class RtbConversionEntity implements Serializable {

    /**
     * A fixed id lets serialized instances be read back after a recompile as long as the fields
     * stay compatible; changing this number makes streams written under the old id fail with
     * InvalidClassException when read.
     */
    private static final long serialVersionUID = 5625118561329055081L;

    /**
     * No field has a default or validation, so any of them may be null until its setter is called;
     * equals and hashCode treat null as an ordinary value.
     */
    private String mt;
    private String rtb;
    private String bxmid;
    private String type;
    private String uid;
    /**
     * Boxed so it can be null; getTimeOf passes it to new Date(long), which reads it as
     * milliseconds since the epoch.
     */
    private Long time;
    private String adid;
    private String tagid;
    private String createid;
    private String ip;
    private String ua;
    private String refer;
    private String imei;
    /**
     * Each hash-named field sits beside its raw counterpart, but nothing here computes, checks or
     * links one from the other, so the two may disagree.
     */
    private String imei_md5;
    private String androidid;
    private String androidid_md5;
    private String oaid;
    private String oaid_md5;
    private String idfa;
    private String idfa_md5;
    /**
     * These fields hold request and response text as plain strings; the class never parses them,
     * and Lombok's toString prints them in full.
     */
    private String rtb_request_uri;
    private String rtb_event_type;
    private String rtb_req_body;
    private String rtb_res_body;
    private String rtb_res_msg;

    /**
     * Derives a LocalDateTime from the time field instead of returning it raw. For example, time
     * 1000 becomes a Date one second after the epoch. The wall-clock result depends on how
     * LocalDateTimeHelper maps a Date.
     */
    public LocalDateTime getTimeOf() {
        // A null time falls back to 0, so a record with no time yields the epoch instant instead
        // of throwing a NullPointerException.
        long time = Optional.ofNullable(this.time).orElse(0L);
        return LocalDateTimeHelper.dateToLocalDateTime(new Date(time));
    }

    public String getMt() {
        return mt;
    }

    public String getRtb() {
        return rtb;
    }

    public String getBxmid() {
        return bxmid;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the stored value as is, including null, unlike getTimeOf, which replaces null with
     * the epoch.
     */
    public Long getTime() {
        return time;
    }

    public String getAdid() {
        return adid;
    }

    public String getTagid() {
        return tagid;
    }

    public String getCreateid() {
        return createid;
    }

    public String getIp() {
        return ip;
    }

    public String getUa() {
        return ua;
    }

    public String getRefer() {
        return refer;
    }

    public String getImei() {
        return imei;
    }

    public String getImei_md5() {
        return imei_md5;
    }

    public String getAndroidid() {
        return androidid;
    }

    public String getAndroidid_md5() {
        return androidid_md5;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOaid_md5() {
        return oaid_md5;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getIdfa_md5() {
        return idfa_md5;
    }

    public String getRtb_request_uri() {
        return rtb_request_uri;
    }

    public String getRtb_event_type() {
        return rtb_event_type;
    }

    public String getRtb_req_body() {
        return rtb_req_body;
    }

    public String getRtb_res_body() {
        return rtb_res_body;
    }

    public String getRtb_res_msg() {
        return rtb_res_msg;
    }

    /**
     * Setters store their argument without checks, so null or empty strings are kept as given and
     * later compared by equals.
     */
    public void setMt(final String mt) {
        this.mt = mt;
    }

    public void setRtb(final String rtb) {
        this.rtb = rtb;
    }

    public void setBxmid(final String bxmid) {
        this.bxmid = bxmid;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public void setTime(final Long time) {
        this.time = time;
    }

    public void setAdid(final String adid) {
        this.adid = adid;
    }

    public void setTagid(final String tagid) {
        this.tagid = tagid;
    }

    public void setCreateid(final String createid) {
        this.createid = createid;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setUa(final String ua) {
        this.ua = ua;
    }

    public void setRefer(final String refer) {
        this.refer = refer;
    }

    public void setImei(final String imei) {
        this.imei = imei;
    }

    public void setImei_md5(final String imei_md5) {
        this.imei_md5 = imei_md5;
    }

    public void setAndroidid(final String androidid) {
        this.androidid = androidid;
    }

    public void setAndroidid_md5(final String androidid_md5) {
        this.androidid_md5 = androidid_md5;
    }

    public void setOaid(final String oaid) {
        this.oaid = oaid;
    }

    public void setOaid_md5(final String oaid_md5) {
        this.oaid_md5 = oaid_md5;
    }

    public void setIdfa(final String idfa) {
        this.idfa = idfa;
    }

    public void setIdfa_md5(final String idfa_md5) {
        this.idfa_md5 = idfa_md5;
    }

    public void setRtb_request_uri(final String rtb_request_uri) {
        this.rtb_request_uri = rtb_request_uri;
    }

    public void setRtb_event_type(final String rtb_event_type) {
        this.rtb_event_type = rtb_event_type;
    }

    public void setRtb_req_body(final String rtb_req_body) {
        this.rtb_req_body = rtb_req_body;
    }

    public void setRtb_res_body(final String rtb_res_body) {
        this.rtb_res_body = rtb_res_body;
    }

    public void setRtb_res_msg(final String rtb_res_msg) {
        this.rtb_res_msg = rtb_res_msg;
    }

    /**
     * Compares field by field, with time first and then the strings in declaration order,
     * returning false at the first mismatch. Any new field must be added here and in hashCode, or
     * equal objects could hash differently.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RtbConversionEntity)) return false;
        final RtbConversionEntity other = (RtbConversionEntity) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
        // canEqual to reject plain instances makes both directions return false.
        if (!other.canEqual(this)) return false;
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        // Each check treats two nulls as equal and a null paired with a non-null value as unequal,
        // calling equals only when this side is non-null.
        if (this$time == null ? other$time != null : !this$time.equals(other$time)) return false;
        final Object this$mt = this.getMt();
        final Object other$mt = other.getMt();
        if (this$mt == null ? other$mt != null : !this$mt.equals(other$mt)) return false;
        final Object this$rtb = this.getRtb();
        final Object other$rtb = other.getRtb();
        if (this$rtb == null ? other$rtb != null : !this$rtb.equals(other$rtb)) return false;
        final Object this$bxmid = this.getBxmid();
        final Object other$bxmid = other.getBxmid();
        if (this$bxmid == null ? other$bxmid != null : !this$bxmid.equals(other$bxmid)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$uid = this.getUid();
        final Object other$uid = other.getUid();
        if (this$uid == null ? other$uid != null : !this$uid.equals(other$uid)) return false;
        final Object this$adid = this.getAdid();
        final Object other$adid = other.getAdid();
        if (this$adid == null ? other$adid != null : !this$adid.equals(other$adid)) return false;
        final Object this$tagid = this.getTagid();
        final Object other$tagid = other.getTagid();
        if (this$tagid == null ? other$tagid != null : !this$tagid.equals(other$tagid)) return false;
        final Object this$createid = this.getCreateid();
        final Object other$createid = other.getCreateid();
        if (this$createid == null ? other$createid != null : !this$createid.equals(other$createid)) return false;
        final Object this$ip = this.getIp();
        final Object other$ip = other.getIp();
        if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
        final Object this$ua = this.getUa();
        final Object other$ua = other.getUa();
        if (this$ua == null ? other$ua != null : !this$ua.equals(other$ua)) return false;
        final Object this$refer = this.getRefer();
        final Object other$refer = other.getRefer();
        if (this$refer == null ? other$refer != null : !this$refer.equals(other$refer)) return false;
        final Object this$imei = this.getImei();
        final Object other$imei = other.getImei();
        if (this$imei == null ? other$imei != null : !this$imei.equals(other$imei)) return false;
        final Object this$imei_md5 = this.getImei_md5();
        final Object other$imei_md5 = other.getImei_md5();
        if (this$imei_md5 == null ? other$imei_md5 != null : !this$imei_md5.equals(other$imei_md5)) return false;
        final Object this$androidid = this.getAndroidid();
        final Object other$androidid = other.getAndroidid();
        if (this$androidid == null ? other$androidid != null : !this$androidid.equals(other$androidid)) return false;
        final Object this$androidid_md5 = this.getAndroidid_md5();
        final Object other$androidid_md5 = other.getAndroidid_md5();
        if (this$androidid_md5 == null ? other$androidid_md5 != null : !this$androidid_md5.equals(other$androidid_md5))
            return false;
        final Object this$oaid = this.getOaid();
        final Object other$oaid = other.getOaid();
        if (this$oaid == null ? other$oaid != null : !this$oaid.equals(other$oaid)) return false;
        final Object this$oaid_md5 = this.getOaid_md5();
        final Object other$oaid_md5 = other.getOaid_md5();
        if (this$oaid_md5 == null ? other$oaid_md5 != null : !this$oaid_md5.equals(other$oaid_md5)) return false;
        final Object this$idfa = this.getIdfa();
        final Object other$idfa = other.getIdfa();
        if (this$idfa == null ? other$idfa != null : !this$idfa.equals(other$idfa)) return false;
        final Object this$idfa_md5 = this.getIdfa_md5();
        final Object other$idfa_md5 = other.getIdfa_md5();
        if (this$idfa_md5 == null ? other$idfa_md5 != null : !this$idfa_md5.equals(other$idfa_md5)) return false;
        final Object this$rtb_request_uri = this.getRtb_request_uri();
        final Object other$rtb_request_uri = other.getRtb_request_uri();
        if (this$rtb_request_uri == null ? other$rtb_request_uri != null : !this$rtb_request_uri.equals(other$rtb_request_uri))
            return false;
        final Object this$rtb_event_type = this.getRtb_event_type();
        final Object other$rtb_event_type = other.getRtb_event_type();
        if (this$rtb_event_type == null ? other$rtb_event_type != null : !this$rtb_event_type.equals(other$rtb_event_type))
            return false;
        final Object this$rtb_req_body = this.getRtb_req_body();
        final Object other$rtb_req_body = other.getRtb_req_body();
        if (this$rtb_req_body == null ? other$rtb_req_body != null : !this$rtb_req_body.equals(other$rtb_req_body))
            return false;
        final Object this$rtb_res_body = this.getRtb_res_body();
        final Object other$rtb_res_body = other.getRtb_res_body();
        if (this$rtb_res_body == null ? other$rtb_res_body != null : !this$rtb_res_body.equals(other$rtb_res_body))
            return false;
        final Object this$rtb_res_msg = this.getRtb_res_msg();
        final Object other$rtb_res_msg = other.getRtb_res_msg();
        if (this$rtb_res_msg == null ? other$rtb_res_msg != null : !this$rtb_res_msg.equals(other$rtb_res_msg))
            return false;
        // Reached only when all 25 fields match.
        return true;
    }

    /**
     * Protected so a subclass can narrow which types it will compare equal to; here any
     * RtbConversionEntity, including subclasses, is accepted.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RtbConversionEntity;
    }

    /**
     * Hashes the same 25 fields in the same order as equals, so objects that are equal always get
     * the same hash.
     */
    @Override
    public int hashCode() {
        // At each step the running result is multiplied by 59 and the field's hash is added, with
        // 43 used for a null field. With every field null, the result goes 1, then 102, then 6061,
        // and so on.
        final int PRIME = 59;
        int result = 1;
        final Object $time = this.getTime();
        // Integer overflow wraps silently across the 25 steps, so the result can be any int,
        // including a negative one; only equal-input-equal-output is guaranteed.
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        final Object $mt = this.getMt();
        result = result * PRIME + ($mt == null ? 43 : $mt.hashCode());
        final Object $rtb = this.getRtb();
        result = result * PRIME + ($rtb == null ? 43 : $rtb.hashCode());
        final Object $bxmid = this.getBxmid();
        result = result * PRIME + ($bxmid == null ? 43 : $bxmid.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $uid = this.getUid();
        result = result * PRIME + ($uid == null ? 43 : $uid.hashCode());
        final Object $adid = this.getAdid();
        result = result * PRIME + ($adid == null ? 43 : $adid.hashCode());
        final Object $tagid = this.getTagid();
        result = result * PRIME + ($tagid == null ? 43 : $tagid.hashCode());
        final Object $createid = this.getCreateid();
        result = result * PRIME + ($createid == null ? 43 : $createid.hashCode());
        final Object $ip = this.getIp();
        result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
        final Object $ua = this.getUa();
        result = result * PRIME + ($ua == null ? 43 : $ua.hashCode());
        final Object $refer = this.getRefer();
        result = result * PRIME + ($refer == null ? 43 : $refer.hashCode());
        final Object $imei = this.getImei();
        result = result * PRIME + ($imei == null ? 43 : $imei.hashCode());
        final Object $imei_md5 = this.getImei_md5();
        result = result * PRIME + ($imei_md5 == null ? 43 : $imei_md5.hashCode());
        final Object $androidid = this.getAndroidid();
        result = result * PRIME + ($androidid == null ? 43 : $androidid.hashCode());
        final Object $androidid_md5 = this.getAndroidid_md5();
        result = result * PRIME + ($androidid_md5 == null ? 43 : $androidid_md5.hashCode());
        final Object $oaid = this.getOaid();
        result = result * PRIME + ($oaid == null ? 43 : $oaid.hashCode());
        final Object $oaid_md5 = this.getOaid_md5();
        result = result * PRIME + ($oaid_md5 == null ? 43 : $oaid_md5.hashCode());
        final Object $idfa = this.getIdfa();
        result = result * PRIME + ($idfa == null ? 43 : $idfa.hashCode());
        final Object $idfa_md5 = this.getIdfa_md5();
        result = result * PRIME + ($idfa_md5 == null ? 43 : $idfa_md5.hashCode());
        final Object $rtb_request_uri = this.getRtb_request_uri();
        result = result * PRIME + ($rtb_request_uri == null ? 43 : $rtb_request_uri.hashCode());
        final Object $rtb_event_type = this.getRtb_event_type();
        result = result * PRIME + ($rtb_event_type == null ? 43 : $rtb_event_type.hashCode());
        final Object $rtb_req_body = this.getRtb_req_body();
        result = result * PRIME + ($rtb_req_body == null ? 43 : $rtb_req_body.hashCode());
        final Object $rtb_res_body = this.getRtb_res_body();
        result = result * PRIME + ($rtb_res_body == null ? 43 : $rtb_res_body.hashCode());
        final Object $rtb_res_msg = this.getRtb_res_msg();
        result = result * PRIME + ($rtb_res_msg == null ? 43 : $rtb_res_msg.hashCode());
        // The value changes whenever any field is changed through a setter, so an instance mutated
        // while it is a HashMap key or HashSet member will no longer be found there.
        return result;
    }
}
