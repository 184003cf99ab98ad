/*
 * Exercises the client's jobs end to end over HTTP: start() builds one static client against a
 * local OpenApiStubServer, and the tests share it, so the two tests that swap the network
 * interceptor or the API version restore both in a finally block. The helpers build OBJ-like model
 * bytes, upload them and read them back, and tests compare downloaded bytes or listed ids with
 * what they sent. The last tests pin the result codes the client returns for bad arguments, such
 * as 752 for a null file id.
 */
package com.dratemex.bim.sdk.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratemex.bim.sdk.entity.BimFileTranslate;
import com.dratemex.bim.sdk.entity.CompareResult;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Integrate;
import com.dratemex.bim.sdk.entity.IntegrateFile;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.stub.OpenApiStubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the client, through one LetsBimClient against the stand-in server: ServiceContext
 * registers the services of the first client a JVM builds, so all tests share it.
 */
class LetsBimClientTest {

    /**
     * The server is started with this same SECRET, so the shared client's signed requests are
     * accepted, while a client built with another secret gets 401 in the first test.
     */
    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";

    private static OpenApiStubServer server;
    private static LetsBimClient client;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed and the port actually bound is read back through server.port(); start()
        // returns the server itself, which lets the assignment chain.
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
        // Arguments alternate name and vertex count: model("Wall", 4, "Door", 2) gives an "o Wall"
        // line with 4 "v" lines, then "o Door" with 2. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException, and a count that is not an Integer throws
        // ClassCastException.
        for (int i = 0; i < nameAndVertices.length; i += 2) {
            text.append("o ").append(nameAndVertices[i]).append('\n');
            for (int v = 0; v < (Integer) nameAndVertices[i + 1]; v++) {
                text.append("v ").append(v).append(".000000 1.000000 2.000000\n");
            }
        }
        // Padding runs until the text reaches 300,000 characters, so even model("A", 1) gives a
        // file of about 300 KB. The padding lines start with "#", not with "o " or "v ".
        while (text.length() < 300_000) {
            text.append("# padding line of the model file, read by no parser\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Writes into this test's temp directory and returns the path as a File for the File-based
        // upload overloads.
        return Files.write(dir.resolve(name), bytes).toFile();
    }

    private static byte[] download(Long fileId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fails the test unless the download result is TRUE, then returns exactly the bytes the
        // client wrote to the stream.
        assertEquals(Boolean.TRUE, client.download(fileId, out).getResult());
        return out.toByteArray();
    }

    private static Long rootId() {
        // The root is the folder whose parent id is 0; get() throws NoSuchElementException if the
        // list has none.
        return client.queryFolderList().getResult().stream().filter(f -> f.getParentId() == 0L).findFirst().get().getId();
    }

    private static Long uploadModel(String name, byte[] bytes) {
        // Uses the stream overload with the length given up front; the server's message becomes
        // the failure text when the code is not 200.
        Result<Long> r = client.upload(new ByteArrayInputStream(bytes), (long) bytes.length, name);
        assertEquals(200, r.getCode(), r.getMessage());
        return r.getResult();
    }

    @Test
    void signedRequestsCarryTheApiVersionAndPassTheInterceptor() throws Exception {
        List<String> seen = new ArrayList<>();
        // Records the query string of each request the client sends, so the test sees the API
        // version the client adds.
        client.networkIntercepter(chain -> {
            seen.add(chain.request().url().query());
            return chain.proceed(chain.request());
        });
        try {
            assertEquals(200, client.queryFolderList().getCode());
            // One call leaves exactly one entry, and the default version goes out as the query
            // "v4.4.1".
            assertEquals(List.of("v4.4.1"), seen);
            // A version set later goes out with a "v" prefix, here "v5.0", from the next request
            // on.
            client.apiVersion("5.0");
            assertEquals(200, client.queryFolderList().getCode());
            assertEquals("v5.0", seen.get(1));
        } finally {
            // Resets to version 4.4.1 and a pass-through interceptor because the client is shared,
            // and later tests would otherwise send 5.0 and keep adding to seen.
            client.apiVersion("4.4.1").networkIntercepter(chain -> chain.proceed(chain.request()));
        }
        // Same key but a secret the server does not have, so the server refuses its requests with
        // 401.
        LetsBimClient wrongSecret = new LetsBimClient("http://127.0.0.1:" + server.port(), KEY, "other-secret");
        Semaphore closed = new Semaphore(0);
        // Wraps each response body so that closing its source releases a permit; the permits then
        // show whether the client closed a refused response.
        wrongSecret.networkIntercepter(chain -> {
            Response response = chain.proceed(chain.request());
            ResponseBody body = response.body();
            return response.newBuilder().body(ResponseBody.create(body.contentType(), body.contentLength(),
                    Okio.buffer(new ForwardingSource(body.source()) {
                        @Override
                        public void close() throws IOException {
                            closed.release();
                            super.close();
                        }
                    }))).build();
        });
        // Built by hand so that get() and executeResultAsync() can both be called directly with
        // the same request.
        Request list = new Request.Builder().url(wrongSecret.buildUrl("open-api/sdk/api/folder/list")).build();
        assertEquals(401, wrongSecret.get(list, List.class).getCode());
        // tryAcquire() does not wait, so the synchronous path must have closed the body before
        // get() returns.
        assertTrue(closed.tryAcquire(), "a refused answer releases its connection");
        wrongSecret.executeResultAsync(list, List.class, result -> { });
        // The callback does nothing; the test only waits up to five seconds for the async path to
        // close the body.
        assertTrue(closed.tryAcquire(5, TimeUnit.SECONDS), "a refused async answer releases its connection");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A refused download reports false and writes no byte to the stream.
        assertFalse(wrongSecret.downloadByUrl("open-api/sdk/api/file/down?fileId=1", out));
        assertEquals(0, out.size());
    }

    @Test
    void uploadsAFileWithAndWithoutAFolder() throws Exception {
        // About 300 KB with two components, and the bytes read back must match exactly.
        byte[] bytes = model("Wall", 4000, "Door", 3000);
        Result<Long> plain = client.upload(write("house.obj", bytes));
        assertEquals(200, plain.getCode(), plain.getMessage());
        assertArrayEquals(bytes, download(plain.getResult()));

        Long folderId = client.createFolder("uploads").getResult();
        Result<Long> inFolder = client.upload(write("shed.rvt", bytes), folderId);
        assertArrayEquals(bytes, download(inFolder.getResult()));
        // The folder was just created and holds only this upload, so its listing must be exactly
        // that one file id.
        assertEquals(List.of(inFolder.getResult()), client.queryFileForFolder(folderId).getResult().stream()
                .map(f -> f.getFileId()).collect(Collectors.toList()));
    }

    @Test
    void uploadsAStreamWithAndWithoutAFolder() {
        byte[] bytes = model("Beam", 9000);
        assertArrayEquals(bytes, download(uploadModel("beam.ifc", bytes)));

        Long folderId = client.createFolder("streams").getResult();
        Result<Long> inFolder = client.upload(new ByteArrayInputStream(bytes), (long) bytes.length, "beam.ifc", folderId);
        assertArrayEquals(bytes, download(inFolder.getResult()));
        // The folder is new, so the file at index 0 is the only one listed.
        assertEquals(inFolder.getResult(), client.queryFileForFolder(folderId).getResult().get(0).getFileId());
    }

    @Test
    void downloadWritesTheUploadedBytesToTheStream() throws Exception {
        byte[] bytes = model("Slab", 7000);
        Long fileId = uploadModel("slab.obj", bytes);
        File target = dir.resolve("copy.obj").toFile();
        // download returns TRUE once the bytes are written, and the file is then read back from
        // disk and compared.
        assertTrue(client.download(fileId, new FileOutputStream(target)).getResult());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
    }

    @Test
    void deletesFilesAndCountsThem() {
        Long one = uploadModel("one.obj", model("A", 1));
        Long two = uploadModel("two.obj", model("B", 1));
        Long three = uploadModel("three.obj", model("C", 1));
        // deleteFile gives the number of files removed: 1 the first time, then 0 when the same id
        // is deleted again.
        assertEquals(1, client.deleteFile(one).getResult());
        assertEquals(0, client.deleteFile(one).getResult());
        // one is already gone, so only two and three count, which gives 2 for the three ids sent.
        assertEquals(2, client.deleteFileList(List.of(two, three, one)).getResult());
        // Collects the file ids still listed in the root folder; none of the three may remain
        // there.
        List<Long> left = client.queryFileForFolder(rootId()).getResult().stream().map(f -> f.getFileId()).collect(Collectors.toList());
        assertTrue(!left.contains(one) && !left.contains(two) && !left.contains(three));
    }

    @Test
    void foldersAreCreatedRenamedAndDeleted() {
        Long root = rootId();
        // createFolder without a parent puts the folder under the root, as the parentId check
        // below asserts.
        Long parent = client.createFolder("site").getResult();
        Long child = client.createFolder("level 1", parent).getResult();
        assertEquals(Boolean.TRUE, client.updateFolder(child, "level-2").getResult());
        // Keyed by folder id; Collectors.toMap throws IllegalStateException if two listed folders
        // share an id.
        Map<Long, Folder> folders = client.queryFolderList().getResult().stream().collect(Collectors.toMap(Folder::getId, f -> f));
        assertEquals(root, folders.get(parent).getParentId());
        assertEquals("site", folders.get(parent).getName());
        assertEquals(parent, folders.get(child).getParentId());
        assertEquals("level-2", folders.get(child).getName());

        assertEquals(Boolean.TRUE, client.deleteFolder(child).getResult());
        // After the delete, the child's id must be gone from the folder list.
        assertTrue(client.queryFolderList().getResult().stream().noneMatch(f -> f.getId().equals(child)));
    }

    @Test
    void translatesAFileAndGivesItsResultAndViewToken() {
        Long fileId = uploadModel("tower.rvt", model("Core", 12));
        // Before translate the status is 1 and there is no view token.
        assertEquals(1, client.getTranslateResult(fileId).getResult().getStatus());
        assertNull(client.getViewToken(fileId).getResult());

        List<String> sent = new ArrayList<>();
        // Copies the body of each request sent while this interceptor is set, which is only the
        // translate call.
        client.networkIntercepter(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            sent.add(body.readUtf8());
            return chain.proceed(chain.request());
        });
        try {
            assertEquals(200, client.translate(TranslateInfo.builder().fileId(fileId).build()).getCode());
        } finally {
            client.networkIntercepter(chain -> chain.proceed(chain.request()));
        }
        // Only fileId was set on the TranslateInfo, yet the JSON sent must hold level "6" as a
        // string, so the client fills in that value.
        assertTrue(sent.get(0).contains("\"level\":\"6\""), sent.get(0));
        // After translate the status is 3 and view tokens come back, also through the overload
        // that takes 60 as its second argument.
        assertEquals(3, client.getTranslateResult(fileId).getResult().getStatus());
        assertNotNull(client.getViewToken(fileId).getResult());
        assertNotNull(client.getViewToken(fileId, 60).getResult());
    }

    @Test
    void readsTheComponentTreeAndProperties() throws Exception {
        Long fileId = uploadModel("hall.obj", model("Column", 8, "Roof", 5));
        TranslateInfo info = new TranslateInfo();
        info.setFileId(fileId);
        client.translate(info);

        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        assertTrue(client.queryComponentTree(fileId, tree).getResult());
        // Component ids are 1 and 2 in file order, and the tree holds only id and name; the
        // properties below add the vertex counts 8 and 5 given to model().
        assertEquals("[{\"id\":1,\"name\":\"Column\"},{\"id\":2,\"name\":\"Roof\"}]", tree.toString("UTF-8"));
        // The String overload returns the same JSON that the stream overload wrote.
        assertEquals(tree.toString("UTF-8"), client.queryComponentTree(fileId).getResult());

        String properties = "[{\"id\":1,\"name\":\"Column\",\"vertices\":8},{\"id\":2,\"name\":\"Roof\",\"vertices\":5}]";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(client.queryComponentProperties(fileId, out).getResult());
        assertEquals(properties, out.toString("UTF-8"));
        assertEquals(properties, client.queryComponentProperties(fileId).getResult());
        // A null file id gives code 752 from both reads, the same code download gives for null.
        assertEquals(752, client.queryComponentTree(null).getCode());
        assertEquals(752, client.queryComponentProperties(null).getCode());
    }

    @Test
    void mergesModelsListsTheirFilesAndDeletesTheMerge() {
        Long folderId = client.createFolder("merge").getResult();
        byte[] a = model("Pipe", 3);
        byte[] b = model("Duct", 4);
        // Both files go into the new folder, so its listing below holds just these two.
        Long first = client.upload(new ByteArrayInputStream(a), (long) a.length, "pipes.obj", folderId).getResult();
        Long second = client.upload(new ByteArrayInputStream(b), (long) b.length, "ducts.obj", folderId).getResult();
        Integrate integrate = Integrate.builder().name("services").modelCoordinateAlign(0)
                .fileIdList(List.of(first, second)).mainFileId(first).build();

        Long id = client.insertIntegrate(integrate).getResult();
        // The merge already reports status 3 right after insertIntegrate.
        assertEquals(3, client.queryIntegrateStatus(id).getResult());
        List<IntegrateFile> files = client.queryFileForIntegrate(id).getResult();
        // Files come back in fileIdList order, and the first is flagged as the main file.
        assertEquals(List.of(first, second), files.stream().map(IntegrateFile::getFileId).collect(Collectors.toList()));
        assertTrue(files.get(0).isMainFile());
        // The name filter "ducts" keeps only the second file.
        List<IntegrateFile> named = client.queryFileForIntegrate("ducts", id).getResult();
        assertEquals(List.of(second), named.stream().map(IntegrateFile::getFileId).collect(Collectors.toList()));
        List<BimFileTranslate> inFolder = client.queryFileForFolder(folderId).getResult();
        // Listed names lack the extension given at upload: "pipes.obj" is listed as "pipes".
        assertEquals(List.of("pipes", "ducts"), inFolder.stream().map(BimFileTranslate::getName).collect(Collectors.toList()));
        assertNotNull(inFolder.get(0).getCreateDate());

        // deleteIntegrate returns a Long count of merges removed, 1 here.
        assertEquals(1L, client.deleteIntegrate(id).getResult());
        // The same Integrate object, sent twice, yields two new merges.
        Long two = client.insertIntegrate(integrate).getResult();
        Long three = client.insertIntegrate(integrate).getResult();
        // id was already deleted, so only two and three count, which gives 2.
        assertEquals(2L, client.deleteIntegrate(List.of(two, three, id)).getResult());
    }

    @Test
    void comparesTwoModels() {
        // Before: Wall 4, Door 2, Window 1. After: Wall 6, Door 2, Stair 3.
        Long before = uploadModel("v1.obj", model("Wall", 4, "Door", 2, "Window", 1));
        Long after = uploadModel("v2.obj", model("Wall", 6, "Door", 2, "Stair", 3));
        Long compareId = client.createCompare(before, after).getResult();
        assertEquals(3, client.queryCompareStatus(compareId).getResult());

        Map<String, List<CompareResult>> result = client.queryCompareResult(compareId).getResult();
        // Stair is only in after, so it is "new"; Window is only in before, so it is "delete";
        // Wall goes from 4 to 6 vertices while Door keeps 2, so "difference" holds only Wall,
        // whose productId is its name.
        assertEquals("Stair", result.get("new").get(0).getProductName());
        assertEquals("Window", result.get("delete").get(0).getProductName());
        assertEquals(1, result.get("difference").size());
        assertEquals("Wall", result.get("difference").get(0).getProductId());
        assertEquals("difference", result.get("difference").get(0).getSysType());
    }

    @Test
    void refusesEmptyOrMalformedConstructorArguments() {
        // Each argument is checked with its own message: a blank endpoint, a null appKey and an
        // empty appSecret.
        assertEquals("endpoint cannot be empty.",
                assertThrows(IllegalArgumentException.class, () -> new LetsBimClient(" ", KEY, SECRET)).getMessage());
        assertEquals("appKey cannot be empty.",
                assertThrows(IllegalArgumentException.class, () -> new LetsBimClient("http://127.0.0.1:1", null, SECRET)).getMessage());
        assertEquals("appSecret cannot be empty.",
                assertThrows(IllegalArgumentException.class, () -> new LetsBimClient("http://127.0.0.1:1", KEY, "")).getMessage());
        // An endpoint with a path is refused too, though no message is checked for it.
        assertThrows(IllegalArgumentException.class, () -> new LetsBimClient("http://localhost/api", KEY, SECRET));
        // A trailing slash on the endpoint is dropped, and buildUrl puts "open-api/" before the
        // given path.
        assertEquals("http://127.0.0.1:1/open-api/x", new LetsBimClient("http://127.0.0.1:1/", KEY, SECRET).buildUrl("x"));
    }

    @Test
    void refusesAnUnsupportedFileType() {
        byte[] bytes = model("Note", 1);
        // A .txt name is refused with 702, for the same kind of bytes that upload as .obj
        // elsewhere.
        assertEquals(702, client.upload(new ByteArrayInputStream(bytes), (long) bytes.length, "notes.txt").getCode());
    }

    @Test
    void refusesMissingIdsAndNames() {
        // 752 for a null file id, 753 for a null folder id and 754 for an empty folder name.
        assertEquals(752, client.download(null, new ByteArrayOutputStream()).getCode());
        assertEquals(753, client.updateFolder(null, "name").getCode());
        assertEquals(754, client.createFolder("").getCode());
    }

    @Test
    void refusesAnEmptyFileList() {
        // An empty id list gives 760 before anything is deleted.
        assertEquals(760, client.deleteFileList(List.of()).getCode());
    }

    @Test
    void refusesAMergeOfFewerThanTwoFiles() {
        // A merge of one file gives 770, even with a name given.
        assertEquals(770, client.insertIntegrate(Integrate.builder().name("one").fileIdList(List.of(1L)).build()).getCode());
    }

    @Test
    void refusesAMissingCompareId() {
        // 780 when the first file id of a compare is null, and 782 when the compare id of a result
        // query is null.
        assertEquals(780, client.createCompare(null, 1L).getCode());
        assertEquals(782, client.queryCompareResult(null).getCode());
    }
}
