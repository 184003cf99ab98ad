/*
 * Stand-in for the BIM platform's storage and conversion engine, which can't be had here: folders,
 * chunked uploads and files are kept in memory. Conversion, merging and comparing finish at once,
 * computed from the uploaded bytes read as OBJ text: each "o NAME" line is one component and the
 * "v " lines under it are its vertices.
 */
package com.dratemex.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Adler32;

final class OpenApiStore {

    /** Small enough that a model of a few hundred KB goes up in several parts. */
    static final int CHUNK_SIZE = 64 * 1024;

    /** Status 3: converted, merged or compared; 1: never asked to convert. */
    private static final int DONE = 3;
    private static final int NOT_CONVERTED = 1;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refusal: the envelope carries this code and message. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Folder(long id, String name, long parentId) {
    }

    record Component(String name, int vertices) {
    }

    private static final class Upload {
        long fileId;
        String guid;
        String name;
        String type;
        long size;
        long folderId;
        byte[][] parts;
    }

    private static final class StoredFile {
        long id;
        String guid;
        String name;
        String type;
        long folderId;
        byte[] bytes;
        LocalDateTime created = LocalDateTime.now();
        LocalDateTime translated;
        Long coverTime;
        List<Component> components;
    }

    private final AtomicLong ids = new AtomicLong();
    private final long rootId;
    private final Map<Long, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Long, StoredFile> files = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> integrates = new HashMap<>();
    private final Map<Long, Map<String, List<Map<String, Object>>>> compares = new HashMap<>();

    OpenApiStore() {
        rootId = ids.incrementAndGet();
        folders.put(rootId, new Folder(rootId, "root", 0));
    }

    // ---- folders ----

    synchronized List<Folder> folders() {
        return new ArrayList<>(folders.values());
    }

    synchronized long createFolder(String name, long parentId) {
        if (name == null || name.isEmpty()) throw new Refused(400, "folderName is required");
        folder(parentId);
        long id = ids.incrementAndGet();
        folders.put(id, new Folder(id, name, parentId));
        return id;
    }

    synchronized boolean renameFolder(long id, String name) {
        if (name == null || name.isEmpty()) throw new Refused(400, "folderName is required");
        Folder f = folder(id);
        folders.put(id, new Folder(id, name, f.parentId()));
        return true;
    }

    synchronized boolean deleteFolder(long id) {
        folder(id);
        folders.remove(id);
        return true;
    }

    private Folder folder(long id) {
        Folder f = folders.get(id);
        if (f == null) throw new Refused(400, "unknown folder " + id);
        return f;
    }

    // ---- chunked upload ----

    synchronized Map<String, Object> ready(String name, String type, String guid, long size, Long folderId) {
        if (guid == null || guid.isEmpty()) throw new Refused(400, "guid is required");
        if (size < 0) throw new Refused(400, "size must not be negative");
        Map<String, Object> answer = new LinkedHashMap<>();
        StoredFile existing = files.values().stream().filter(f -> guid.equals(f.guid)).findFirst().orElse(null);
        if (existing != null) {
            answer.put("exists", true);
            answer.put("fileId", existing.id);
            return answer;
        }
        Upload u = new Upload();
        u.fileId = ids.incrementAndGet();
        u.guid = guid;
        u.name = name;
        u.type = type;
        u.size = size;
        u.folderId = folderId == null ? rootId : folder(folderId).id();
        u.parts = new byte[(int) ((size + CHUNK_SIZE - 1) / CHUNK_SIZE)][];
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, u);
        answer.put("exists", false);
        answer.put("uploadId", uploadId);
        answer.put("fileId", u.fileId);
        answer.put("totalChunk", u.parts.length);
        answer.put("chunkSize", CHUNK_SIZE);
        answer.put("guid", guid);
        answer.put("totalSize", size);
        List<Map<String, Object>> targets = new ArrayList<>();
        for (int part = 1; part <= u.parts.length; part++) {
            targets.add(Map.of("partNumber", part));
        }
        answer.put("directUrls", targets);
        return answer;
    }

    synchronized boolean part(String uploadId, int partNumber, byte[] content) {
        Upload u = upload(uploadId);
        if (partNumber < 1 || partNumber > u.parts.length) {
            throw new Refused(400, "part " + partNumber + " is outside 1.." + u.parts.length);
        }
        u.parts[partNumber - 1] = content;
        return true;
    }

    /** Joins the parts in order and keeps the file when size and Adler-32 checksum agree. */
    synchronized Map<String, Object> finish(long fileId, String uploadId, long size, long checksum) {
        Upload u = upload(uploadId);
        if (u.fileId != fileId) throw new Refused(400, "upload " + uploadId + " is not for file " + fileId);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < u.parts.length; i++) {
            if (u.parts[i] == null) throw new Refused(400, "part " + (i + 1) + " is missing");
            joined.writeBytes(u.parts[i]);
        }
        byte[] bytes = joined.toByteArray();
        if (bytes.length != size || size != u.size) {
            throw new Refused(400, "size mismatch: " + bytes.length + " bytes received, " + size + " announced");
        }
        Adler32 adler = new Adler32();
        adler.update(bytes);
        if (adler.getValue() != checksum) throw new Refused(400, "checksum mismatch");
        uploads.remove(uploadId);
        StoredFile f = new StoredFile();
        f.id = fileId;
        f.guid = u.guid;
        f.name = u.name;
        f.type = u.type;
        f.folderId = u.folderId;
        f.bytes = bytes;
        files.put(fileId, f);
        System.out.println("stored file " + fileId + ": " + u.name + u.type + ", " + bytes.length + " bytes, md5 " + md5(bytes));
        return Map.of("fileId", fileId, "size", size);
    }

    synchronized boolean dropUpload(String uploadId) {
        return uploads.remove(uploadId) != null;
    }

    private Upload upload(String uploadId) {
        Upload u = uploadId == null ? null : uploads.get(uploadId);
        if (u == null) throw new Refused(400, "unknown uploadId " + uploadId);
        return u;
    }

    // ---- files ----

    synchronized int deleteFiles(List<Long> fileIds) {
        int count = 0;
        for (Long id : fileIds) {
            if (files.remove(id) != null) count++;
        }
        return count;
    }

    synchronized byte[] bytes(long fileId) {
        return file(fileId).bytes;
    }

    private StoredFile file(long id) {
        StoredFile f = files.get(id);
        if (f == null) throw new Refused(400, "unknown file " + id);
        return f;
    }

    // ---- conversion ----

    synchronized boolean translate(long fileId) {
        StoredFile f = file(fileId);
        long start = System.nanoTime();
        f.components = components(f.bytes);
        f.coverTime = (System.nanoTime() - start) / 1_000_000;
        f.translated = LocalDateTime.now();
        return true;
    }

    synchronized Map<String, Object> result(long fileId) {
        StoredFile f = file(fileId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", f.components == null ? NOT_CONVERTED : DONE);
        answer.put("translateTime", f.coverTime);
        answer.put("subs", new ArrayList<>());
        return answer;
    }

    synchronized boolean converted(long fileId) {
        return file(fileId).components != null;
    }

    /** The converted file's components in file order, with their order number as id. */
    synchronized List<Map<String, Object>> componentTree(long fileId, boolean properties) {
        StoredFile f = file(fileId);
        if (f.components == null) throw new Refused(400, "file " + fileId + " is not converted");
        List<Map<String, Object>> tree = new ArrayList<>();
        for (Component c : f.components) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", tree.size() + 1);
            node.put("name", c.name());
            if (properties) node.put("vertices", c.vertices());
            tree.add(node);
        }
        return tree;
    }

    static List<Component> components(byte[] model) {
        List<Component> found = new ArrayList<>();
        String name = null;
        int vertices = 0;
        for (String line : new String(model, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("o ")) {
                if (name != null) found.add(new Component(name, vertices));
                name = line.substring(2).trim();
                vertices = 0;
            } else if (line.startsWith("v ") && name != null) {
                vertices++;
            }
        }
        if (name != null) found.add(new Component(name, vertices));
        return found;
    }

    // ---- merged models ----

    synchronized long integrate(String name, Integer align, List<Long> fileIds, Long mainFileId) {
        if (fileIds == null || fileIds.isEmpty()) throw new Refused(400, "fileIdList is required");
        long id = ids.incrementAndGet();
        List<Map<String, Object>> members = new ArrayList<>();
        for (Long fileId : fileIds) {
            StoredFile f = file(fileId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", ids.incrementAndGet());
            m.put("integrateId", id);
            m.put("fileName", f.name);
            m.put("fileSize", (long) f.bytes.length);
            m.put("fileType", f.type);
            m.put("fileId", f.id);
            m.put("modelCoordinateAlign", align);
            m.put("mainFile", fileId.equals(mainFileId));
            members.add(m);
        }
        integrates.put(id, members);
        return id;
    }

    synchronized int integrateStatus(long id) {
        integrateFiles(id, null);
        return DONE;
    }

    synchronized long deleteIntegrates(List<Long> idList) {
        return idList.stream().filter(id -> integrates.remove(id) != null).count();
    }

    synchronized List<Map<String, Object>> integrateFiles(long id, String fileName) {
        List<Map<String, Object>> members = integrates.get(id);
        if (members == null) throw new Refused(400, "unknown integrate " + id);
        return members.stream()
                .filter(m -> fileName == null || String.valueOf(m.get("fileName")).contains(fileName))
                .toList();
    }

    synchronized List<Map<String, Object>> folderFiles(long folderId) {
        folder(folderId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (StoredFile f : files.values()) {
            if (f.folderId != folderId) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id);
            m.put("fileId", f.id);
            m.put("name", f.name);
            m.put("folderId", f.folderId);
            m.put("fileType", f.type);
            m.put("fileSize", (long) f.bytes.length);
            m.put("createDate", DATE.format(f.created));
            m.put("translateTime", f.translated == null ? null : DATE.format(f.translated));
            m.put("coverTime", f.coverTime);
            m.put("translateStatus", f.components == null ? NOT_CONVERTED : DONE);
            list.add(m);
        }
        return list;
    }

    // ---- compare ----

    /** Compares two files by component name: new in the other file, deleted from the first, or with another vertex count. */
    synchronized long compare(long fileId, long otherFileId) {
        Map<String, Integer> before = vertexCounts(file(fileId).bytes);
        Map<String, Integer> after = vertexCounts(file(otherFileId).bytes);
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        result.put("new", new ArrayList<>());
        result.put("delete", new ArrayList<>());
        result.put("difference", new ArrayList<>());
        after.forEach((name, n) -> {
            if (!before.containsKey(name)) result.get("new").add(change(name, "new", null, n));
        });
        before.forEach((name, n) -> {
            Integer other = after.get(name);
            if (other == null) result.get("delete").add(change(name, "delete", n, null));
            else if (!other.equals(n)) result.get("difference").add(change(name, "difference", n, other));
        });
        long id = ids.incrementAndGet();
        compares.put(id, result);
        return id;
    }

    synchronized int compareStatus(long id) {
        compareResult(id);
        return DONE;
    }

    synchronized Map<String, List<Map<String, Object>>> compareResult(long id) {
        Map<String, List<Map<String, Object>>> result = compares.get(id);
        if (result == null) throw new Refused(400, "unknown compare " + id);
        return result;
    }

    private static Map<String, Integer> vertexCounts(byte[] model) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        components(model).forEach(c -> counts.merge(c.name(), c.vertices(), Integer::sum));
        return counts;
    }

    private static Map<String, Object> change(String name, String type, Integer before, Integer after) {
        Map<String, Object> vertices = new LinkedHashMap<>();
        vertices.put("before", before);
        vertices.put("after", after);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("productId", name);
        m.put("productName", name);
        m.put("sysType", type);
        m.put("sysObj", vertices);
        return m;
    }

    private static String md5(byte[] bytes) {
        try {
            return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
