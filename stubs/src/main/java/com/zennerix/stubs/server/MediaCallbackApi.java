/*
 * Stand-in server of this project: the RTB media conversion-callback APIs that the media
 * integrations call back.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Publishes each request it gets on the channel as method=..&path=..&query=..&body=.. (values
 * URL-encoded); answers 200 {"code":0} or, when a query parameter is empty, 400 naming it.
 */
class MediaCallbackApi implements HttpHandler {

    private final JedisPool jedisPool;

    private final String channel;

    MediaCallbackApi(JedisPool jedisPool, String channel) {
        this.jedisPool = jedisPool;
        this.channel = channel;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        KeyValueMap record = new KeyValueMap();
        record.set("method", exchange.getRequestMethod());
        record.set("path", exchange.getRequestURI().getPath());
        record.set("query", Objects.toString(query, ""));
        record.set("body", new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.publish(channel, record.createOpenLogRequestUri("").substring(1));
        }
        String empty = OpenLogEventConsumer.parse(query).entrySet().stream()
                .filter(e -> e.getValue().stream().anyMatch(StringUtils::isEmpty))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        JSONObject answer = new JSONObject().fluentPut("code", empty == null ? 0 : 400)
                .fluentPut("message", empty == null ? "ok" : "empty parameter: " + empty);
        StandInServer.respond(exchange, empty == null ? 200 : 400, answer.toJSONString());
    }
}
