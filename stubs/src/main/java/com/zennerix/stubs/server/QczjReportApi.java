/*
 * Stand-in server of this project: the Qczj click report API that the ocpx program posts clicks
 * to. Accepted reports are kept in Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * POST of a JSON body with requestId, requestTime, oaid, channel, mediaName, eventType and sign =
 * md5(secret + requestId + requestTime + oaid + channel). Keeps an accepted report as JSON under
 * qczj:report:&lt;oaid&gt; and answers returncode 0; a blank oaid or a wrong sign gets returncode 1.
 */
class QczjReportApi implements HttpHandler {

    private final JedisPool jedisPool;

    private final String secret;

    QczjReportApi(JedisPool jedisPool, Map<String, String> options) {
        this.jedisPool = jedisPool;
        this.secret = options.getOrDefault("qczj-secret", "local-secret");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject report = JSON.parseObject(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String oaid = report == null ? null : report.getString("oaid");
        JSONObject answer = new JSONObject();
        if (oaid == null || oaid.trim().isEmpty() || !DigestUtils.md5Hex(secret + report.getString("requestId")
                + report.getString("requestTime") + oaid + report.getString("channel")).equals(report.getString("sign"))) {
            answer.fluentPut("returncode", 1).fluentPut("message", "sign error");
        } else {
            try (Jedis jedis = jedisPool.getResource()) {
                jedis.set("qczj:report:" + oaid, report.toJSONString());
            }
            answer.fluentPut("returncode", 0).fluentPut("message", "success");
        }
        StandInServer.respond(exchange, 200, answer.toJSONString());
    }
}
