/*
 * Stand-in server of this project: the QiHang click report API that the ocpx program sends clicks
 * to. Accepted clicks are kept in Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * GET with action, os, traceId, callbackUrl and the device ids. Keeps a click that has action, os,
 * traceId and callbackUrl as JSON under qihang:report:&lt;traceId&gt; and answers the JSON string
 * "success"; otherwise answers "missing parameter".
 */
class QiHangReportApi implements HttpHandler {

    private final JedisPool jedisPool;

    QiHangReportApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        for (String required : new String[]{"action", "os", "traceId", "callbackUrl"}) {
            String value = params.get(required);
            if (value == null || value.isEmpty()) {
                StandInServer.respond(exchange, 200, JSON.toJSONString("missing parameter " + required));
                return;
            }
        }
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set("qihang:report:" + params.get("traceId"), JSON.toJSONString(params));
        }
        StandInServer.respond(exchange, 200, JSON.toJSONString("success"));
    }
}
