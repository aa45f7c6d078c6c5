/*
 * Stand-in server of this project: the adsmedia service's position entrance lookup, answered
 * from Redis.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zennerix.warcar.utils.response.ResultModel;

import java.io.IOException;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * GET with positionId: the ResultModel of the hash adsmedia:entrance:&lt;positionId&gt; (normal,
 * domain); unsuccessful when the hash is absent.
 */
class AdsmediaEntranceApi implements HttpHandler {

    private final JedisPool jedisPool;

    AdsmediaEntranceApi(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String positionId = StandInServer.params(exchange).get("positionId");
        Map<String, String> entrance;
        try (Jedis jedis = jedisPool.getResource()) {
            entrance = jedis.hgetAll("adsmedia:entrance:" + positionId);
        }
        ResultModel<Map<String, String>> result = new ResultModel<>();
        if (entrance.isEmpty()) {
            result.setErrorCode("POSITION_NOT_FOUND");
            result.setErrorDesc("no entrance for position " + positionId);
        } else {
            result.setSuccessed(true);
            result.setReturnValue(entrance);
        }
        StandInServer.respond(exchange, 200, JSON.toJSONString(result));
    }
}
