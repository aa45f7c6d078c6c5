/*
 * Stand-in server of this project: the file upload address that the service program's hourly
 * vision job sends its files to.
 */
package com.zennerix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEventConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * POST with the file as the body and its name as the name parameter: stores the file in the
 * folder under that name (a later upload of the same name replaces it); 400 without a name.
 */
class FileUploadApi implements HttpHandler {

    private final Path dir;

    FileUploadApi(String dir) {
        this.dir = Paths.get(dir);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = OpenLogEventConsumer.parse(exchange.getRequestURI().getRawQuery()).getFirst("name");
        if (!"POST".equals(exchange.getRequestMethod()) || name == null || name.trim().isEmpty()) {
            StandInServer.respond(exchange, 400, "");
            return;
        }
        Path target = dir.resolve(Paths.get(name).getFileName().toString());
        Files.createDirectories(dir);
        try (InputStream body = exchange.getRequestBody()) {
            Files.copy(body, target, StandardCopyOption.REPLACE_EXISTING);
        }
        StandInServer.respond(exchange, 200, "");
    }
}
