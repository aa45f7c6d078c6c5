/*
 * Stand-in server of this project: the Taobao RTA API that the ocpx program asks whether a device
 * is a target, answered from Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * GET with param and the device ids (imei, imei_md5, oaid, oaid_md5, idfa, idfa_md5): answers
 * {"target": true} when any of them is in the set taobao:rta:targets.
 */
class TaobaoRtaApi implements HttpHandler {

    private static final String[] DEVICE_IDS = {"imei", "imei_md5", "oaid", "oaid_md5", "idfa", "idfa_md5"};

    private final JedisPool jedisPool;

    TaobaoRtaApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        boolean target = false;
        try (Jedis jedis = jedisPool.getResource()) {
            for (String name : DEVICE_IDS) {
                String id = params.get(name);
                target |= id != null && !id.isEmpty() && jedis.sismember("taobao:rta:targets", id);
            }
        }
        StandInServer.respond(exchange, 200, new JSONObject().fluentPut("target", target).toJSONString());
    }
}
