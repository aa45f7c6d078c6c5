package com.zennerix.adscounter.service.scheduler.file;

import com.zennerix.warcar.utils.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Uploads a file to the upload address: a POST with the file as its body and its name as the
 * name parameter.
 */
@Slf4j
@Component
public class HttpLogFileUploader implements LogFileUploader {

    /**
     * Set once from vision.upload-url. Every upload posts to it, with the query string appended.
     */
    private final String uploadUrl;

    public HttpLogFileUploader(@Value("${vision.upload-url}") String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Uploads before returning; a failed upload throws.
     */
    @Override
    public void upload(File file) {
        upload(file, false);
    }

    /**
     * With asyn true this returns at once and runs the upload on the common pool. A failure is
     * then only logged and never reaches the caller.
     */
    @Override
    public void upload(File file, boolean asyn) {
        if (!asyn) {
            send(file);
            return;
        }
        CompletableFuture.runAsync(() -> send(file)).exceptionally(e -> {
            log.error("Upload of {} failed", file, e);
            return null;
        });
    }

    private void send(File file) {
        // The name is URL-encoded so that spaces, & or = in a file name cannot break the query
        // string.
        HttpPost post = new HttpPost(uploadUrl + "?name=" + UrlHelper.urlEncode(file.getName()));
        post.setEntity(new FileEntity(file, ContentType.TEXT_PLAIN));
        // Each upload builds its own client and closes it together with the response.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. Any other status, other 2xx codes included,
            // throws.
            if (status != 200) {
                throw new IllegalStateException("Upload of " + file + " answered " + status);
            }
            log.info("Uploaded {} to {}", file, uploadUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
