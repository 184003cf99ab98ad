/*
 * Checks UploadService.upload against a local OpenApiStubServer with two kinds of stream: one
 * whose reads return fewer bytes than asked, and one that throws partway.
 */
package com.dratemex.bim.sdk.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.stub.OpenApiStubServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The older part's stream upload against the stand-in server.
 */
class UploadServiceTest {

    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";

    private static OpenApiStubServer server;
    private static UploadService uploads;

    @BeforeAll
    static void start() throws Exception {
        server = new OpenApiStubServer(0, SECRET).start();
        // UploadService is built on a ClientBuilder with the same key and secret the server was
        // started with.
        uploads = new UploadService(new ClientBuilder("http://127.0.0.1:" + server.port(), KEY, SECRET));
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void uploadsAStreamWhoseReadsStopShortOfAChunk() throws IOException {
        byte[] all = new byte[200_000];
        // Seed 7 keeps the 200,000 random bytes the same on every run.
        new Random(7).nextBytes(all);
        // SequenceInputStream reads from one sub-stream at a time, so the first read returns at
        // most 1000 bytes even when more are asked for, and the upload must keep reading until all
        // 200,000 are sent.
        InputStream stream = new SequenceInputStream(new ByteArrayInputStream(all, 0, 1000),
                new ByteArrayInputStream(Arrays.copyOfRange(all, 1000, all.length)));
        Result<Long> r = uploads.upload(stream, "joined.obj", (long) all.length, DigestUtils.md5Hex(all), null);
        assertEquals(200, r.getCode(), r.getMessage());

        // The download is a raw okhttp Response that the try block closes, and its body must equal
        // the random bytes.
        try (Response down = uploads.getDataAuto("gateway/bim/sdk/api/file/down", Map.of("fileId", r.getResult()))) {
            assertArrayEquals(all, down.body().bytes());
        }
    }

    @Test
    void refusesAStreamThatFailsPartway() {
        // Yields 5000 'v' bytes, then throws IOException on every further read.
        InputStream failing = new InputStream() {
            private int left = 5000;

            @Override
            public int read() throws IOException {
                if (left == 0) {
                    throw new IOException("connection reset");
                }
                left--;
                return 'v';
            }
        };
        // A stream that fails partway gives code 706 in the result rather than an exception.
        assertEquals(706, uploads.upload(failing, "broken.obj", null).getCode());
    }
}
