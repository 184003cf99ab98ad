/*
 * Uploads files in three phases. A prepare request returns a ChunkBrief, then each chunk goes out
 * as its own multipart request, and a final confirm request carries an Adler-32 checksum of every
 * byte sent. The stream-only overload copies its input to a temporary file. The File overload
 * computes an MD5 and the length. Both end in the five-argument upload, which checks the file type
 * and name before preparing. When the prepare step reports the file already exists, no chunks are
 * sent and its existing ID is returned.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.entity.ChunkBrief;
import com.dratemex.bim.sdk.entity.ChunkDirectTarget;
import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.StatusEnum;
import com.dratemex.bim.sdk.entity.SupportFileTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadService extends ClientHelper {
    private static final Logger log = LoggerFactory.getLogger(UploadService.class);

    public UploadService(ClientBuilder clientBuilder) {
        super(clientBuilder);
    }

    /**
     * 上传文件流，会做文件名称校验
     *
     * @param fileFullName 原文件全名
     * @param size         文件大小
     * @param fileMd5      文件md5
     * @param folderId     文件夹ID
     * @return 上传的文件ID
     */
    public Result<Long> upload(InputStream inputStream, String fileFullName, Long size, String fileMd5,
                               Long folderId) {
        // Type and name are both derived from fileFullName. An unsupported type is rejected before
        // fetchFileName runs, and any runtime exception from name parsing becomes FILE_NAME_ERROR.
        String fileType = fetchFileType(fileFullName);
        if (!SupportFileTypeEnum.contains(fileType)) {
            log.error("文件名后缀类型不支持");
            return buildResult(StatusEnum.FILE_TYPE_ERROR);
        }
        String fileName;
        try {
            fileName = fetchFileName(fileFullName);
        } catch (RuntimeException e) {
            log.error("文件名解析错误");
            return buildResult(StatusEnum.FILE_NAME_ERROR);
        }
        ChunkBrief chunkBrief;
        // fileMd5 is sent to the prepare endpoint as its guid. A RuntimeException from ready
        // carries either the server's message or a generic one, and that text is put into the
        // returned result.
        try {
            chunkBrief = ready(fileName, fileType, folderId, fileMd5, size);
        } catch (IOException e) {
            log.error("文件分片异常");
            return buildResult(StatusEnum.UPLOAD_READY_ERROR);
        } catch (RuntimeException e) {
            log.error("文件分片异常 {}",e.getMessage());
            return buildResult(StatusEnum.UPLOAD_READY_ERROR,e.getMessage());
        }
        log.info("chunkBrief：{}", JSON.toJSONString(chunkBrief));
        if (chunkBrief == null) {
            log.error("获取准备分片数据异常");
            return buildResult(StatusEnum.UPLOAD_READY_ERROR);
        }
        // An existing file is reported as success with the ID from the prepare step, skipping the
        // chunk and confirm requests.
        if (chunkBrief.getExists()) {
            log.info("上传文件已存在, file id : {}", chunkBrief.getFileId());
            return buildSuccessLongResult(chunkBrief.getFileId());
        }
        return uploadDo(inputStream, fileType, fileName, chunkBrief);
    }

    /**
     * Reads the stream one chunk at a time and sends chunk i to directUrls.get(i). The checksum
     * goes to conform only after all totalChunk chunks succeed. Example: with totalSize 12,
     * chunkSize 5 and totalChunk 3, it reads 5, 5 and 2 bytes, posts them in order and checksums
     * all 12 bytes.
     */
    private Result uploadDo(InputStream inputStream, String fileType, String fileName, ChunkBrief chunkBrief) {
        String uploadId = chunkBrief.getUploadId();
        Long fileId = chunkBrief.getFileId();
        String guid = chunkBrief.getGuid();
        log.info("guid {} ", guid);
        Long size = chunkBrief.getTotalSize();
        // Math.toIntExact throws ArithmeticException if the server's chunk size does not fit in an
        // int, which the buffer length requires.
        int chunkSize = Math.toIntExact(chunkBrief.getChunkSize());
        List<ChunkDirectTarget> directUrls = chunkBrief.getDirectUrls();
        Integer totalChunk = chunkBrief.getTotalChunk();
        int currentChunk = 0;
        // One buffer is reused for every chunk. Each read fills it unless the stream ends first;
        // only the first readLength bytes are sent and checksummed.
        byte[] buffer = new byte[chunkSize];
        int readLength = 0;
        Adler32 checker = new Adler32();
        try {
            while (currentChunk < totalChunk) {
                // readNBytes blocks until chunkSize bytes are read or the stream ends, so only the
                // last chunk can be short. A return of 0 means the stream ran out before
                // totalChunk chunks were read, and the upload stops with FILE_PART_ERROR.
                if ((readLength = inputStream.readNBytes(buffer, 0, chunkSize)) == 0) {
                    log.error("文件分片异常");
                    return buildResult(StatusEnum.FILE_PART_ERROR);
                }
                // The checksum is updated in stream order with exactly the bytes about to be
                // posted, so it matches what the server receives.
                checker.update(buffer, 0, readLength);
                ChunkDirectTarget aimChunk = directUrls.get(currentChunk);
                // The guid from the ChunkBrief, not the caller's MD5, fills each chunk's guid
                // field. The empty folders argument keeps that form field out.
                if (!uploadChunk(aimChunk.getBucket(), aimChunk.getPartNumber(), "", guid,
                        uploadId, buffer, readLength)) {
                    log.error("文件分片上传异常");
                    return buildResult(StatusEnum.UPLOAD_FILE_ERROR);
                }
                currentChunk++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            log.error("文件分片上传异常!");
            return buildResult(StatusEnum.UPLOAD_FILE_ERROR);
        }
        Long checksum = checker.getValue();
        if (!conform(checksum, fileName, fileType, "", guid, size, uploadId,
                fileId)) {
            log.error("文件分片上传确认失败");
            return buildResult(StatusEnum.UPLOAD_FILE_CONFORM_ERROR);
        }
        log.info("fileId {}", fileId);
        return buildSuccessLongResult(fileId);
    }

    /**
     * Posts the file's metadata as body parameters, with a null folderId sent as an empty string.
     * Every failure is thrown as a RuntimeException, carrying the server's message when the result
     * has one, so upload can return that message.
     */
    private ChunkBrief ready(String fileName, String fileType, Long folderId, String guid,
                             Long size) throws IOException {
        Map<String, Object> bodyParam = new HashMap<>(6);
        bodyParam.put("fileName", fileName);
        bodyParam.put("fileType", fileType);
        bodyParam.put("folderId", folderId == null ? "" : folderId);
        bodyParam.put("guid", guid);
        bodyParam.put("size", size);
        Response response = postMapDataAuto(UPLOAD_READY_URL, bodyParam, null);
        if (response == null) {
            throw new RuntimeException("文件上传准备失败");
        }
        Result result = getResult(response.body());
        if (!checkResult(result)) {
            if (checkMessageIsEmpty(result)){
                throw new RuntimeException("文件上传准备失败");
            }
            throw new RuntimeException(result.getMessage());
        }
        String data = getResultData(result);
        if (data == null) {
            throw new RuntimeException("文件上传准备失败");
        }
        ChunkBrief chunkBrief = JSON.parseObject(data, ChunkBrief.class);
        return chunkBrief;
    }

    /**
     * The chunk bytes are first written to a temporary file, which becomes the multipart "file"
     * part. A chunk counts as uploaded only when the result check passes and the data string
     * equals TRUEFLAG.
     */
    private boolean uploadChunk(String bucket, Integer partNumber, String folders,
                                String chunkMd5, String uploadId,
                                byte[] buffer, int readLength) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadId", uploadId)
                .addFormDataPart("partNumber", partNumber.toString())
                .addFormDataPart("guid", chunkMd5);
        // A null bucket leaves that field out of the form.
        if (bucket != null) {
            builder.addFormDataPart("bucket", bucket);
        }
        if (folders != null && !folders.equals("")) {
            builder.addFormDataPart("folders", folders);
        }
        log.info("uploadId {}", uploadId);
        File tempFile = null;
        try {
            tempFile = saveTempFile(buffer, readLength);
        } catch (IOException e) {
            log.error("创建临时文件失败");
            e.printStackTrace();
            return false;
        }
        if (tempFile == null) {
            log.error("创建临时文件失败");
            return false;
        }
        MediaType mediaType = MediaType.parse("application/octet-stream");
        builder.addFormDataPart("file", tempFile.getName(),
                RequestBody.create(mediaType, tempFile));
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(buildUrl(UPLOAD_FILE_URL))
                .addHeader("Connection", "keep-alive")
                .addHeader("Content-Type", "multipart/form-data")
                .addHeader("Accept-Encoding", "gzip, deflate, br")
                .addHeader("Accept", "*/*")
                .post(body)
                .build();
        Response response = execute(request);
        // The temporary file is removed as soon as the request returns, before the result is read,
        // so a rejected chunk does not leave it on disk.
        deleteTempFile(tempFile);
        Result result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("分片上传失败，返回数据异常");
            return false;
        }
        String data = getResultData(result);
        if (data == null) {
            log.error("分片上传失败，返回数据空");
            return false;
        }
        if (!data.equals(TRUEFLAG)) {
            log.error("分片上传失败");
            return false;
        }
        return true;
    }

    /**
     * Sends the checksum and file details in the body and fileId in the URL; the folderId argument
     * goes under the "folders" key. Any null or failed response gives false, which uploadDo maps
     * to UPLOAD_FILE_CONFORM_ERROR.
     */
    private Boolean conform(Long checksum, String fileName, String fileType,
                            String folderId, String guid, Long size,
                            String uploadId, Long fileId) {
        Map<String, Object> bodyParam = new HashMap<>(8);
        bodyParam.put("checksum", checksum);
        bodyParam.put("fileName", fileName);
        bodyParam.put("fileType", fileType);
        bodyParam.put("folders", folderId);
        bodyParam.put("guid", guid);
        bodyParam.put("size", size);
        bodyParam.put("uploadId", uploadId);
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("fileId", fileId);
        Response response = postMapDataAuto(CONFORM_READY_URL, bodyParam, urlParam);
        if (response == null) {
            log.error("文件上传准备失败");
            return false;
        }
        Result result = getResult(response.body());
        if (!checkResult(result)) {
            return false;
        }
        return true;
    }

    /**
     * 上传文件，会做文件名称校验
     *
     * @param file         文件
     * @param fileFullName 原文件全名
     * @param folderId     文件夹ID
     * @return 上传的文件ID
     */
    public Result<Long> upload(File file, String fileFullName, Long folderId) {
        if (file == null) {
            log.error("传递的参数，文件为空");
            return buildResult(StatusEnum.FILE_EMPTY_ERROR);
        }
        String fileMd5 = getFileMd5(file);
        // A null MD5 is treated as an unreadable source and stops the upload before any request is
        // sent.
        if (fileMd5 == null) {
            return buildResult(StatusEnum.SOURCE_FILE_ERROR);
        }
        // file.length() supplies the size sent to the prepare step. The stream stays open for the
        // whole upload and is closed afterwards. An IOException from opening or closing it gives
        // FILE_UPLOAD_ERROR.
        try (InputStream inputStream = new FileInputStream(file)) {
            return upload(inputStream, fileFullName, file.length(), fileMd5, folderId);
        } catch (IOException e) {
            return buildResult(StatusEnum.FILE_UPLOAD_ERROR);
        }
    }

    /**
     * 上传文件流，该方法会先创建临时文件，并进行文件名称校验
     *
     * @param inputStream  输入流
     * @param fileFullName 原文件全名
     * @param folderId     文件夹ID
     * @return 上传的文件ID
     */
    public Result<Long> upload(InputStream inputStream, String fileFullName, Long folderId) {
        if (inputStream == null) {
            log.error("传递的参数，文件流为空");
            return buildResult(StatusEnum.INPUT_STREAM_EMPTY_ERROR);
        }
        if (fileFullName == null || fileFullName.equals("")) {
            log.error("传递的参数，文件名为空");
            return buildResult(StatusEnum.FILE_NAME_EMPTY_ERROR);
        }
        // The type is checked here too, so an unsupported file is rejected before the stream is
        // copied to disk.
        String fileType = fetchFileType(fileFullName);
        if (!SupportFileTypeEnum.contains(fileType)) {
            log.error("文件名后缀类型不支持");
            return buildResult(StatusEnum.FILE_TYPE_ERROR);
        }
        File tempFile = null;
        try {
            // Copying to a temporary file lets the File overload supply the length and MD5 that a
            // bare stream cannot.
            tempFile = saveTempFile(inputStream, fileType);
        } catch (IOException e) {
            e.printStackTrace();
            return buildResult(StatusEnum.TEMP_FILE_ERROR);
        }
        if (tempFile == null) {
            return buildResult(StatusEnum.TEMP_FILE_ERROR);
        }
        Result<Long> ret = upload(tempFile, fileFullName, folderId);
        // The temporary copy is deleted after the upload returns, whatever its result.
        deleteTempFile(tempFile);
        return ret;
    }

}
