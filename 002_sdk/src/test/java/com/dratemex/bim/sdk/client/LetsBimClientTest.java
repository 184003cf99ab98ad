package com.dratemex.bim.sdk.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratemex.bim.sdk.entity.CompareResult;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Integrate;
import com.dratemex.bim.sdk.entity.IntegrateFile;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.stub.OpenApiStubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.Request;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the client, through one LetsBimClient against the stand-in server: ServiceContext
 * registers the services of the first client a JVM builds, so all tests share it.
 */
class LetsBimClientTest {

    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";

    private static OpenApiStubServer server;
    private static LetsBimClient client;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = new OpenApiStubServer(0, SECRET).start();
        client = new LetsBimClient("http://127.0.0.1:" + server.port(), KEY, SECRET);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** An OBJ-style model: pairs of component name and vertex count, padded to a few hundred KB. */
    private static byte[] model(Object... nameAndVertices) {
        StringBuilder text = new StringBuilder("# model\n");
        for (int i = 0; i < nameAndVertices.length; i += 2) {
            text.append("o ").append(nameAndVertices[i]).append('\n');
            for (int v = 0; v < (Integer) nameAndVertices[i + 1]; v++) {
                text.append("v ").append(v).append(".000000 1.000000 2.000000\n");
            }
        }
        while (text.length() < 300_000) {
            text.append("# padding line of the model file, read by no parser\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private File write(String name, byte[] bytes) throws Exception {
        return Files.write(dir.resolve(name), bytes).toFile();
    }

    private static byte[] download(Long fileId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(Boolean.TRUE, client.download(fileId, out).getResult());
        return out.toByteArray();
    }

    private static Long rootId() {
        return client.queryFolderList().getResult().stream().filter(f -> f.getParentId() == 0L).findFirst().get().getId();
    }

    private static Long uploadModel(String name, byte[] bytes) {
        Result<Long> r = client.upload(new ByteArrayInputStream(bytes), (long) bytes.length, name);
        assertEquals(200, r.getCode(), r.getMessage());
        return r.getResult();
    }

    @Test
    void signedRequestsCarryTheApiVersionAndPassTheInterceptor() throws Exception {
        List<String> seen = new ArrayList<>();
        client.networkIntercepter(chain -> {
            seen.add(chain.request().url().query());
            return chain.proceed(chain.request());
        });
        try {
            assertEquals(200, client.queryFolderList().getCode());
            assertEquals(List.of("v4.4.1"), seen);
            client.apiVersion("5.0");
            assertEquals(200, client.queryFolderList().getCode());
            assertEquals("v5.0", seen.get(1));
        } finally {
            client.apiVersion("4.4.1").networkIntercepter(chain -> chain.proceed(chain.request()));
        }
        LetsBimClient wrongSecret = new LetsBimClient("http://127.0.0.1:" + server.port(), KEY, "other-secret");
        Request list = new Request.Builder().url(wrongSecret.buildUrl("open-api/sdk/api/folder/list")).build();
        assertEquals(401, wrongSecret.get(list, List.class).getCode());
    }

    @Test
    void uploadsAFileWithAndWithoutAFolder() throws Exception {
        byte[] bytes = model("Wall", 4000, "Door", 3000);
        Result<Long> plain = client.upload(write("house.obj", bytes));
        assertEquals(200, plain.getCode(), plain.getMessage());
        assertArrayEquals(bytes, download(plain.getResult()));

        Long folderId = client.createFolder("uploads").getResult();
        Result<Long> inFolder = client.upload(write("shed.rvt", bytes), folderId);
        assertArrayEquals(bytes, download(inFolder.getResult()));
        assertEquals(List.of(inFolder.getResult()), client.queryFileForFolder(folderId).getResult().stream()
                .map(f -> f.getFileId()).collect(Collectors.toList()));
    }
}
