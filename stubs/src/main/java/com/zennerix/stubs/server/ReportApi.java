/*
 * Stand-in server of this project: the advertisers' report APIs that the integration library sends
 * to (Meituan click and exposure report, Didi collect, Taobao report, Yoqu media) and the
 * adsmanager ticket cost log. Every request is recorded in Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Appends the request's parameters (query or form), as JSON, to the Redis list named key, then
 * answers ok, or fail with the first blank required parameter in place of %s.
 */
class ReportApi implements HttpHandler {

    private final JedisPool jedisPool;

    private final String key;

    private final String ok;

    private final String fail;

    private final String[] required;

    private ReportApi(JedisPool jedisPool, String key, String ok, String fail, String... required) {
        this.jedisPool = jedisPool;
        this.key = key;
        this.ok = ok;
        this.fail = fail;
        this.required = required;
    }

    /**
     * Adds each report API under its own path.
     */
    static void register(HttpServer http, JedisPool jedisPool) {
        String meituanOk = "{\"ret\":0,\"msg\":\"ok\"}";
        String meituanFail = "{\"ret\":1,\"msg\":\"%s is required\"}";
        http.createContext("/meituan/prom/v2/verify", new ReportApi(jedisPool, "report:meituan:click",
                meituanOk, meituanFail, "source", "app_type", "feedback_url"));
        http.createContext("/meituan/prom/v2/action_monitor", new ReportApi(jedisPool, "report:meituan:exposure",
                meituanOk, meituanFail, "source", "app_type", "feedback_url"));
        http.createContext("/didi/collect-common-cpa", new ReportApi(jedisPool, "report:didi",
                "{\"errno\":0,\"errmsg\":\"ok\"}", "{\"errno\":1,\"errmsg\":\"%s is required\"}", "request_id", "event_type"));
        http.createContext("/taobao/adstrack/track.json", new ReportApi(jedisPool, "report:taobao",
                "\"success\"", "\"%s is required\"", "requestId", "action", "taskId"));
        http.createContext("/yoqu/cpa/media", new ReportApi(jedisPool, "report:yoqu",
                "{\"code\":0,\"msg\":\"ok\"}", "{\"code\":1,\"msg\":\"%s is required\"}", "adAgent", "chainCode", "event_type", "taskId"));
        http.createContext("/adsmanager/ticket/cost-log", new ReportApi(jedisPool, "adsmanager:ticket:cost:log",
                "{\"successed\":true,\"returnValue\":true}",
                "{\"successed\":false,\"errorCode\":\"400\",\"errorDesc\":\"%s is required\"}", "ticketId", "cost", "price"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.rpush(key, JSON.toJSONString(params));
        }
        String missing = Arrays.stream(required).filter(name -> StringUtils.isBlank(params.get(name))).findFirst().orElse(null);
        StandInServer.respond(exchange, 200, missing == null ? ok : String.format(fail, missing));
    }
}
