/*
 * Stand-in server of this project: replaces, for a run on this machine, the outside servers the
 * programs talk to (the OpenLog collector and the partner APIs). Not a copy of any of them.
 */
package com.zennerix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPool;

/**
 * One HTTP server, each outside API under its own path. Options (--name=value): port (18080),
 * redis-host (127.0.0.1), redis-port (6379), openlog-channel (openlog), and those of each API.
 */
public final class StandInServer {

    private static final Logger log = LoggerFactory.getLogger(StandInServer.class);

    private final HttpServer http;

    private final ExecutorService executor;

    private StandInServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("--") && eq > 2) {
                options.put(arg.substring(2, eq), arg.substring(eq + 1));
            }
        }
        JedisPool jedisPool = new JedisPool(options.getOrDefault("redis-host", "127.0.0.1"),
                Integer.parseInt(options.getOrDefault("redis-port", "6379")));
        StandInServer server = start(Integer.parseInt(options.getOrDefault("port", "18080")), jedisPool, options);
        log.info("Stand-in server listening on port {}", server.getPort());
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static StandInServer start(int port, JedisPool jedisPool, Map<String, String> options) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/openlog", new OpenLogCollector(jedisPool, options.getOrDefault("openlog-channel", "openlog")));
        http.createContext("/tfb/orders", new TaofenbaOrderApi(options));
        http.createContext("/pdd/api/router", new PddOrderApi(options));
        http.createContext("/youku/benefit/order", new YoukuBenefitApi(jedisPool));
        http.createContext("/kuaishou/unit-model/report", new KuaishouUnitModelApi(jedisPool));
        http.createContext("/qczj/report", new QczjReportApi(jedisPool, options));
        http.createContext("/qihang/report", new QiHangReportApi(jedisPool));
        ReportApi.register(http, jedisPool);
        http.createContext("/media", new MediaCallbackApi(jedisPool, options.getOrDefault("media-channel", "media-callback")));
        http.createContext("/vision/upload", new FileUploadApi(options.getOrDefault("upload-dir", "uploads")));
        http.createContext("/adsmedia/appEntrance/getUrl", new AdsmediaEntranceApi(jedisPool));
        http.createContext("/user", new UserApi(jedisPool));
        http.createContext("/taobao/rta", new TaobaoRtaApi(jedisPool));
        ExecutorService executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return new StandInServer(http, executor);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The request's query and form parameters, decoded; the first value of each name.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        KeyValueMap params = OpenLogEventConsumer.parse(exchange.getRequestURI().getRawQuery());
        params.addAll(OpenLogEventConsumer.parse(new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        return params.toSingleValueMap();
    }

    /**
     * The JSON array in the file, empty when no file is named.
     */
    static JSONArray readArray(String file) throws IOException {
        return file == null ? new JSONArray() : JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /**
     * Page pageNo (from 1) of the items.
     */
    static List<Object> page(List<Object> items, int pageNo, int pageSize) {
        int from = Math.min((pageNo - 1) * pageSize, items.size());
        return items.subList(from, Math.min(from + pageSize, items.size()));
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
