/*
 * Stand-in server of this project: the PDD (多多进宝) incremental order list API that the pdd query
 * program pages through. Answers from the orders in a JSON file named on the command line.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Takes the request's parameters (query or form): client_id, start_update_time, end_update_time
 * (seconds), page, page_size and sign = upper-case MD5(secret + every other parameter as name+value,
 * sorted by name, + secret). Answers order_list_get_response with total_count and the page of the
 * orders whose order_modify_at lies in the window, or error_response for a wrong client or sign.
 */
class PddOrderApi implements HttpHandler {

    private final String ordersFile;

    private final String clientId;

    private final String clientSecret;

    PddOrderApi(Map<String, String> options) {
        this.ordersFile = options.get("pdd-orders");
        this.clientId = options.getOrDefault("pdd-client-id", "adscounter");
        this.clientSecret = options.getOrDefault("pdd-client-secret", "local-secret");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>(StandInServer.params(exchange));
        String sign = params.remove("sign");
        StringBuilder signed = new StringBuilder(clientSecret);
        params.forEach((name, value) -> signed.append(name).append(value));
        signed.append(clientSecret);
        String requestId = UUID.randomUUID().toString();
        JSONObject answer = new JSONObject();
        if (!clientId.equals(params.get("client_id"))
                || !DigestUtils.md5Hex(signed.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase().equals(sign)) {
            answer.put("error_response", new JSONObject().fluentPut("error_code", 10019)
                    .fluentPut("error_msg", "sign or client_id is invalid").fluentPut("request_id", requestId));
            StandInServer.respond(exchange, 200, answer.toJSONString());
            return;
        }
        long start = Long.parseLong(params.get("start_update_time"));
        long end = Long.parseLong(params.get("end_update_time"));
        List<Object> matching = StandInServer.readArray(ordersFile).stream()
                .filter(o -> {
                    long at = ((JSONObject) o).getLongValue("order_modify_at");
                    return at >= start && at <= end;
                })
                .collect(Collectors.toList());
        answer.put("order_list_get_response", new JSONObject()
                .fluentPut("total_count", matching.size())
                .fluentPut("order_list", StandInServer.page(matching,
                        Integer.parseInt(params.get("page")), Integer.parseInt(params.get("page_size"))))
                .fluentPut("request_id", requestId));
        StandInServer.respond(exchange, 200, answer.toJSONString());
    }

}
