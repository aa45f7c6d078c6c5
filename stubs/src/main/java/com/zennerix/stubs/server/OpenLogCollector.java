/*
 * Stand-in server of this project: the OpenLog collector, which the programs' openlog domain
 * settings point at.
 */
package com.zennerix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Answers any GET under /openlog with 200 and publishes its raw query string on the channel.
 */
class OpenLogCollector implements HttpHandler {

    private final JedisPool jedisPool;

    private final String channel;

    OpenLogCollector(JedisPool jedisPool, String channel) {
        this.jedisPool = jedisPool;
        this.channel = channel;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.publish(channel, query == null ? "" : query);
        }
        StandInServer.respond(exchange, 200, "");
    }
}
