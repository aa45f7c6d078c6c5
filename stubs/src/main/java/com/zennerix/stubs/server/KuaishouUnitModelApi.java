/*
 * Stand-in server of this project: the Kuaishou unit-model report API that the rtb conversion
 * program posts show, click, form, pay and refund reports to. Every report is recorded in Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * POST of a JSON report (accountMd5, eventType, eventTime, device ids). Appends the body to the
 * Redis list report:kuaishou:unit-model:&lt;accountMd5&gt; and answers result 1; result 0 with an
 * error_msg when the account or the event type is missing.
 */
class KuaishouUnitModelApi implements HttpHandler {

    private final JedisPool jedisPool;

    KuaishouUnitModelApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject report = JSON.parseObject(body);
        JSONObject answer = new JSONObject();
        if (report == null || StringUtils.isBlank(report.getString("accountMd5")) || report.get("eventType") == null) {
            answer.fluentPut("result", 0).fluentPut("error_msg", "accountMd5 and eventType are required");
        } else {
            try (Jedis jedis = jedisPool.getResource()) {
                jedis.rpush("report:kuaishou:unit-model:" + report.getString("accountMd5"), body);
            }
            answer.fluentPut("result", 1);
        }
        StandInServer.respond(exchange, 200, answer.toJSONString());
    }
}
