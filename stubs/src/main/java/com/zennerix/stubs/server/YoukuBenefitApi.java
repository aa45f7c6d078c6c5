/*
 * Stand-in server of this project: the Youku benefit-grant API that the youku program submits
 * claims to. Grants are kept in Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * POST with orderId, mobile and activityType. Grants one benefit per mobile and activity type:
 * status SUCCESS the first time, DUPLICATE after; FAIL when a parameter is missing. Each answer has
 * its own traceId.
 */
class YoukuBenefitApi implements HttpHandler {

    private final JedisPool jedisPool;

    YoukuBenefitApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String mobile = params.get("mobile");
        String activityType = params.get("activityType");
        JSONObject answer = new JSONObject().fluentPut("traceId", UUID.randomUUID().toString());
        if (StringUtils.isAnyBlank(params.get("orderId"), mobile, activityType)) {
            answer.fluentPut("status", "FAIL").fluentPut("msg", "orderId, mobile and activityType are required");
        } else {
            long granted;
            try (Jedis jedis = jedisPool.getResource()) {
                granted = jedis.setnx("youku:benefit:" + activityType + ":" + mobile, params.get("orderId"));
            }
            answer.fluentPut("activityId", "YK" + activityType)
                    .fluentPut("status", granted == 1 ? "SUCCESS" : "DUPLICATE")
                    .fluentPut("msg", granted == 1 ? "granted" : "already granted to this mobile");
        }
        StandInServer.respond(exchange, 200, answer.toJSONString());
    }
}
