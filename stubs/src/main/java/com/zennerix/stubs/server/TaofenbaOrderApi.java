/*
 * Stand-in server of this project: the Taofenba partner order API that the vip query program
 * pages through. Answers from the orders in a JSON file named on the command line.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * GET with partnerId, pageNo, pageSize, startTime, endTime, timeType (trade, receive, settle),
 * timestamp and sign = md5(secret + partnerId + pageNo + pageSize + startTime + endTime + timeType
 * + timestamp). Answers {code, msg, data}: code 200 and the page of the orders whose time of that
 * type (tradeTime, receiveTime, settleTime, as "MMM dd,yyyy KK:mm:ss aa") lies between startTime and
 * endTime; code 403 for a wrong partner or sign.
 */
class TaofenbaOrderApi implements HttpHandler {

    private final String ordersFile;

    private final String partnerId;

    private final String secret;

    TaofenbaOrderApi(Map<String, String> options) {
        this.ordersFile = options.get("taofenba-orders");
        this.partnerId = options.getOrDefault("taofenba-partner-id", "adscounter");
        this.secret = options.getOrDefault("taofenba-secret", "local-secret");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String sign = DigestUtils.md5Hex((secret + p.get("partnerId") + p.get("pageNo") + p.get("pageSize")
                + p.get("startTime") + p.get("endTime") + p.get("timeType") + p.get("timestamp")).getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        if (!partnerId.equals(p.get("partnerId")) || !sign.equals(p.get("sign"))) {
            answer.put("code", "403");
            answer.put("msg", "sign error");
            StandInServer.respond(exchange, 200, answer.toJSONString());
            return;
        }
        long start = Long.parseLong(p.get("startTime"));
        long end = Long.parseLong(p.get("endTime"));
        String timeField = p.get("timeType") + "Time";
        List<Object> matching = StandInServer.readArray(ordersFile).stream()
                .filter(o -> inWindow(((JSONObject) o).getString(timeField), start, end))
                .collect(Collectors.toList());
        answer.put("code", "200");
        answer.put("msg", "success");
        answer.put("data", StandInServer.page(matching, Integer.parseInt(p.get("pageNo")), Integer.parseInt(p.get("pageSize"))));
        StandInServer.respond(exchange, 200, answer.toJSONString());
    }


    private static boolean inWindow(String time, long start, long end) {
        if (time == null || time.isEmpty()) {
            return false;
        }
        try {
            long at = new SimpleDateFormat("MMM dd,yyyy KK:mm:ss aa", Locale.ENGLISH).parse(time).getTime();
            return at >= start && at <= end;
        } catch (ParseException e) {
            return false;
        }
    }
}
