/*
 * Every hour, reads two Redis databases (0 for "inads", 1 for "adx"), scans keys matching CHEAT:*,
 * and takes the third colon-separated part of each key. Those parts are appended batch by batch to
 * a per-day file under the user's home "vision-data" directory, and the finished file is passed to
 * the uploader. The day's file is deleted before each scan, so every run rewrites it with a fresh
 * snapshot rather than adding to earlier output.
 */
package com.zennerix.adscounter.service.scheduler;

import com.zennerix.adscounter.service.scheduler.file.LogFileUploader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

@Component
public class VisionUploadScheduler {
    private static final Logger log = LoggerFactory.getLogger(VisionUploadScheduler.class);
    private final JedisPool jedisPool;
    private final File dir;
    private final LogFileUploader uploader;

    public VisionUploadScheduler(@Qualifier("visionJedisPool") JedisPool jedisPool, LogFileUploader uploader) {
        this.jedisPool = jedisPool;
        this.uploader = uploader;
        // The directory is resolved once here; if it cannot be created or is a plain file, the
        // constructor throws and the bean is not created.
        this.dir = createDir();
    }

    /**
     * Spring cron fields start with seconds, so this fires at second 0 of minute 0 every hour. The
     * adx scan starts only after the inads scan has finished or failed.
     */
    @Scheduled(cron = "0 0 * * * ?")
    public void execute() {
        scanAndUpload("inads", 0);
        scanAndUpload("adx", 1);
    }

    private void scanAndUpload(String primary, int db) {
        long st = System.currentTimeMillis();

        final String fileName = getCurrentlyFile(primary);
        // writeLines appends, so without this delete a second run on the same day would stack its
        // keys onto the first run's. A failed delete is only logged, and the scan then appends to
        // the old file.
        deleteIfExists(fileName);
        log.info("Starting...");
        try (Jedis jedis = jedisPool.getResource()){
            // Both targets share one pool, so the database index chosen here decides which key set
            // is read.
            jedis.select(db);
            String cursor = "0";
            // count(5000) is only a hint for each SCAN step, not a limit. A step may return no
            // keys, so the loop ends only when Redis hands back cursor "0".
            ScanParams params = new ScanParams().match("CHEAT:*").count(5000);
            do {
                ScanResult<String> scan = jedis.scan(cursor, params);
                cursor = scan.getCursor();
                List<String> keys = scan.getResult();
                // For example, "CHEAT:x:12345" splits into three parts and yields "12345", and
                // "CHEAT:a:b:c" yields "b". A key with fewer than two colons maps to null. The set
                // removes duplicates only within one batch, so a value from a later batch can be
                // written again.
                Set<String> lines = keys.stream().map(new Function<String, String>() {
                    @Override
                    public String apply(String key) {
                        String[] arr = key.split(":");
                        if (arr.length < 3) {
                            log.info("illegal key: {}", key);
                            return null;
                        }
                        return arr[2];
                    }
                }).collect(Collectors.toSet());
                // This is called once per SCAN step, even when the batch is empty, so the file
                // grows across iterations.
                writeLines(fileName, lines);
            } while (!"0".equals(cursor));
            // The upload runs only after the full scan; any exception, a failed write included,
            // skips it and is only logged, leaving the partial file on disk.
            uploader.upload(new File(fileName));
            long et = System.currentTimeMillis();
            // Integer division truncates, so a 1999 ms run logs 1 sec.
            log.info("Finished in {} sec.", (et - st) / 1000);
        }catch (Exception e) {
            log.error("", e);
        }
    }

    /**
     * Appends the set in its iteration order, one entry per line; an IO failure ends the scan.
     */
    private void writeLines(String fileName, Set<String> strings) {
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new IOException("Cannot create file: " + file);
                }
            }
            FileUtils.writeLines(file, strings, true);
            log.info("Write size {} to {}", strings.size(), fileName);
        } catch (IOException e) {
            // Wrapping the error lets it leave the loop unchecked; scanAndUpload's catch then logs
            // it and skips the upload.
            throw new UncheckedIOException("writeLines: " + fileName, e);
        }
    }

    private void deleteIfExists(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            try {
                boolean delete = file.delete();
                if (!delete) {
                    // The exception is thrown only to be caught just below, which turns a failed
                    // delete into a log line.
                    throw new FileExistsException("unknown");
                }
            } catch (Exception e) {
                log.info("File {} can not delete! {}", fileName, e.getMessage());
            }
        }
    }

    private File createDir() {
        // The path sits under the JVM user's home directory, for example <home>/vision-data.
        String fileCacheDir = System.getProperty("user.home") + File.separator + "vision-data";
        File file = new File(fileCacheDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                throw new RuntimeException("Cannot create dir: " + file);
            }
        } else {
            if (file.isFile()) {
                throw new RuntimeException(file + " is file!");
            }
        }
        return file;
    }

    private String getCurrentlyFile(String primary) {
        // For example, with primary "adx" this gives <dir>/<yyyy_MM_dd>_adx.bxm. All runs within
        // one day share the name, which is why deleteIfExists runs first.
        return dir + File.separator + now() + "_" + primary + ".bxm";
    }

    private String now() {
        // LocalDate.now() uses the JVM default time zone, so the day boundary follows that zone.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd"));
    }
}
