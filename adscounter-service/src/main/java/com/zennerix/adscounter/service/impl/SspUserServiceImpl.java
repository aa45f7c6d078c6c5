/*
 * Counts and queries per-user activity joins for SSP apps in Redis hashes, keyed by date and app
 * and optionally by position. plusActivityJoin maps an app uid to a cuid and increments that
 * cuid's field in today's app hash and, when a position is given, in today's position hash. The
 * two getActivityJoinByAppId overloads read the same hashes for a caller-supplied date in one
 * pipelined round trip and turn each field into a joined flag. Writes and reads share the static
 * key helpers, so a query finds data only when its date string matches what DateHelper.getDate()
 * returned at write time.
 */
package com.zennerix.adscounter.service.impl;

import com.zennerix.adscounter.facade.model.SspUserData;
import com.zennerix.adscounter.integration.UserMappingIntegration;
import com.zennerix.adscounter.service.SspUserService;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;

@Service
public class SspUserServiceImpl implements SspUserService {

    private static final Logger log = LoggerFactory.getLogger(SspUserServiceImpl.class);

    /**
     * Expiry passed with every increment, in seconds: 604800 = 7 × 86400, so seven days.
     */
    private final static int EXPIRE_TIME = 604800;

    /**
     * Used for the increments and, through getClientOriginal, to reach the raw JedisPool for
     * pipelined reads.
     */
    private final Counter counter;

    private final UserMappingIntegration userMappingIntegration;

    public SspUserServiceImpl(@Qualifier("jedisCounter") Counter counter, UserMappingIntegration userMappingIntegration) {
        this.counter = counter;
        this.userMappingIntegration = userMappingIntegration;
    }

    @Override
    public void plusActivityJoin(String appId, String positionId, String uid) {
        // Counters are keyed by the mapped cuid, not the incoming uid; a blank mapping ends the
        // call after a warning, with nothing counted.
        String cuid = userMappingIntegration.getByUid(appId, uid, Boolean.TRUE);
        if (StringUtils.isBlank(cuid)) {
            log.warn("cuid is empty, appId={},positionId={},uid={}", appId, positionId, uid);
            return;
        }
        // The date part of the key is taken now, so each day has its own hash; a field's value is
        // that cuid's join count for the day.
        counter.hincrementAndGet(getActivityJoinKeyGenerator(appId), cuid, EXPIRE_TIME);
        // A blank positionId still counts in the app-wide hash above; only the per-position count
        // is skipped.
        if (StringUtils.isNotBlank(positionId)) {
            counter.hincrementAndGet(getActivityJoinPositionKeyGenerator(appId, positionId), cuid, EXPIRE_TIME);
        }
    }

    /**
     * 根据cuids 数组，从redis查询哈希值，封装结果；若未找到，则填写默认值
     */
    @Override
    public List<SspUserData> getActivityJoinByAppId(String appId, String[] cuids, String date) {
        // Accepts 1 to 999 cuids; null, empty or 1000 and more throws instead of returning a list.
        if (ArrayUtils.isEmpty(cuids) || cuids.length > 999) {
            throw new IllegalArgumentException("cuids");
        }
        Object original = counter.getClientOriginal();
        // Pipelining needs the underlying Jedis client, so any other counter implementation gets
        // an empty list, not an error.
        if (!(original instanceof JedisPool)) {
            return Collections.emptyList();
        }
        JedisPool jedisPool = (JedisPool) original;

        // try-with-resources closes the Jedis, returning it to the pool even when a read fails.
        try (Jedis jedis = jedisPool.getResource()) {
            // pipeline
            Map<String, Response<String>> result = Maps.newHashMap();
            Pipeline pipelined = jedis.pipelined();
            // One HGET is queued per cuid; because the map is keyed by cuid, a duplicate cuid
            // keeps only its last response and gives a single result entry.
            for (String cuid : cuids) {
                KeyGenerator keyGenerator = getActivityJoinKeyGenerator(date, appId);
                result.put(cuid, pipelined.hget(keyGenerator.generateKey(), cuid));
            }
            // Sends the queued commands and waits for the replies; Response.get() below only works
            // after this sync.
            pipelined.syncAndReturnAll();

            if (!MapUtils.isNotEmpty(result)) {
                return null;
            }
            // Results follow HashMap iteration order, not the order of the cuids argument.
            List<SspUserData> rs = Lists.newArrayListWithCapacity(result.size());
            for (Map.Entry<String, Response<String>> entry : result.entrySet()) {
                String cuid = entry.getKey();
                Response<String> redisRes = entry.getValue();
                // NumberUtils.toLong gives 0 for a missing field or non-numeric text, so reply "3"
                // yields true and no reply yields false.
                long times = NumberUtils.toLong(redisRes.get());
                rs.add(SspUserData.builder().cuid(cuid).isActivityJoin(times > 0).build());
            }
            return rs;
        }
    }

    @Override
    public List<SspUserData> getActivityJoinByAppId(String appId, String positionId, String[] cuids, String date) {
        if (ArrayUtils.isEmpty(cuids) || cuids.length > 999) {
            throw new IllegalArgumentException("cuids");
        }
        Object original = counter.getClientOriginal();
        if (!(original instanceof JedisPool)) {
            return Collections.emptyList();
        }
        JedisPool jedisPool = (JedisPool) original;

        try (Jedis jedis = jedisPool.getResource()) {
            // pipeline
            Map<String, Response<String>> result = Maps.newHashMap();
            Pipeline pipelined = jedis.pipelined();
            for (String cuid : cuids) {
                KeyGenerator keyGenerator = getActivityJoinPositionKeyGenerator(date, appId, positionId);
                result.put(cuid, pipelined.hget(keyGenerator.generateKey(), cuid));
            }
            pipelined.syncAndReturnAll();

            if (!MapUtils.isNotEmpty(result)) {
                return null;
            }
            List<SspUserData> rs = Lists.newArrayListWithCapacity(result.size());
            for (Map.Entry<String, Response<String>> entry : result.entrySet()) {
                String cuid = entry.getKey();
                Response<String> redisRes = entry.getValue();
                long times = NumberUtils.toLong(redisRes.get());
                rs.add(SspUserData.builder().cuid(cuid).isActivityJoin(times > 0).build());
            }
            return rs;
        }
    }

    private static KeyGenerator getActivityJoinKeyGenerator(String appId) {
        return getActivityJoinKeyGenerator(DateHelper.getDate(), appId);
    }

    private static KeyGenerator getActivityJoinKeyGenerator(String date, String appId) {
        // The key is built inside the lambda, each time generateKey() is called.
        return () -> KeyBuilder.build("ADX", "COUNTER", "ACTIVITY_JOIN", "SSP", date, appId);
    }

    private static KeyGenerator getActivityJoinPositionKeyGenerator(String appId, String positionId) {
        return getActivityJoinPositionKeyGenerator(DateHelper.getDate(), appId, positionId);
    }

    private static KeyGenerator getActivityJoinPositionKeyGenerator(String date, String appId, String positionId) {
        return () -> KeyBuilder.build("ADX", "COUNTER", "ACTIVITY_JOIN", "SSP", "POSITION", date, appId, positionId);
    }
}
