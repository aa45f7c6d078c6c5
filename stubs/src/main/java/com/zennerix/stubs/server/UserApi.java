/*
 * Stand-in server of this project: the user service's uid <-> cuid mapping and getui tag save,
 * kept in Redis.
 */
package com.zennerix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Under /user: mapping/getByUid (appId, uid) answers the cuid in the hash user:mapping:&lt;appId&gt;
 * (field uid), mapping/getByCuid (appId, cuid) the uid whose value it is, both an empty body when
 * unmapped; getui/saveTags (uid, ipv6, ua) records them and the time in the hash
 * user:getui:tags:&lt;uid&gt;.
 */
class UserApi implements HttpHandler {

    private final JedisPool jedisPool;

    UserApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String mapping = "user:mapping:" + params.get("appId");
        try (Jedis jedis = jedisPool.getResource()) {
            switch (exchange.getRequestURI().getPath()) {
                case "/user/mapping/getByUid":
                    StandInServer.respond(exchange, 200, StringUtils.defaultString(jedis.hget(mapping, params.get("uid"))));
                    break;
                case "/user/mapping/getByCuid":
                    StandInServer.respond(exchange, 200, jedis.hgetAll(mapping).entrySet().stream()
                            .filter(e -> e.getValue().equals(params.get("cuid")))
                            .map(Map.Entry::getKey).findFirst().orElse(""));
                    break;
                case "/user/getui/saveTags":
                    StandInServer.respond(exchange, saveTags(jedis, params) ? 200 : 400, "");
                    break;
                default:
                    StandInServer.respond(exchange, 404, "");
            }
        }
    }

    /**
     * False, saving nothing, when the uid is blank.
     */
    private static boolean saveTags(Jedis jedis, Map<String, String> params) {
        if (StringUtils.isBlank(params.get("uid"))) {
            return false;
        }
        Map<String, String> tags = new HashMap<>();
        tags.put("time", String.valueOf(System.currentTimeMillis()));
        tags.put("ipv6", StringUtils.defaultString(params.get("ipv6")));
        tags.put("ua", StringUtils.defaultString(params.get("ua")));
        jedis.hset("user:getui:tags:" + params.get("uid"), tags);
        return true;
    }
}
