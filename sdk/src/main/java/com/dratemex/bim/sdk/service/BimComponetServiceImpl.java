/*
 * Fetches the component tree or the component properties of a model by file id. Each query has a
 * stream form and a String form. The stream form checks the id, builds the URL and lets
 * downloadByUrl write the body into the caller's OutputStream. The String form calls the stream
 * form with an in-memory buffer and decodes the bytes as UTF-8, so both forms share the same
 * checks and error codes.
 */
package com.dratemex.bim.sdk.service;

import com.dratemex.bim.sdk.api.BimComponentService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.constant.StatusEnum;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BimComponetServiceImpl extends BaseService implements BimComponentService {
    private static final Logger log = LoggerFactory.getLogger(BimComponetServiceImpl.class);

    public BimComponetServiceImpl(LetsBimClient client) {
        super(client);
    }

    /**
     * 查询构件树数据，从fileId对应模型查询
     * @param fileId  文件id
     * @param outputStream 输出流
     */
    @Override
    public Result<Boolean> queryComponentTree(Long fileId, OutputStream  outputStream) {
        // Only a null id is rejected here; a Long never equals "".
        if(fileId == null || fileId.equals("")){
            log.error("传递的参数，文件标识为空");
            return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
        }
        String url = joinUrl( Global.QUERY_COMPONENT_TREE_URL, "fileId=%s", fileId);
        // Whatever downloadByUrl writes goes straight into the caller's stream, and this method
        // never closes it.
        return downloadByUrl(url, outputStream);
    }

    /**
     * 查询构件树数据，从fileId对应模型查询
     * @param fileId  文件id
     */
    @Override
    public Result<String> queryComponentTree(Long fileId) {
        // 1024 is only the starting buffer size, and the buffer grows to hold the whole download.
        int initByteLength = 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream(initByteLength);
        Result<Boolean> downResult = queryComponentTree(fileId, out);
        // A failed download is passed on through transform with a null String payload instead of
        // being rebuilt.
        if (!downResult.success()) {
            return downResult.transform(null);
        }
        // A success whose result is false or null is still reported as DOWNLOAD_FILE_ERROR.
        if (!Boolean.TRUE.equals(downResult.getResult())) {
            return Result.build(StatusEnum.DOWNLOAD_FILE_ERROR);
        }
        Result<String> result = Result.build(StatusEnum.OK);
        // The bytes are decoded as UTF-8, whatever the platform default charset is.
        result.setResult(out.toString(StandardCharsets.UTF_8));
        return result;
    }

    /**
     * 查询构件属性数据
     * @param fileId  文件id
     * @param outputStream 输出流
     */
    @Override
    public Result<Boolean> queryComponentProperties(Long fileId, OutputStream outputStream) {
        if(fileId == null || fileId.equals("")){
            log.error("传递的参数，文件标识为空");
            return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
        }
        String url = joinUrl( Global.QUERY_COMPONENT_PROPERTIES_URL, "fileId=%s", fileId);
        return downloadByUrl(url, outputStream);
    }

    /**
     * 查询构件属性数据
     * @param fileId 文件id
     */
    @Override
    public Result<String> queryComponentProperties(Long fileId) {
        int initByteLength = 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream(initByteLength);
        // Goes through the stream form, so a null id yields FILE_ID_EMPTY_ERROR here too.
        Result<Boolean> downResult = queryComponentProperties(fileId, out);
        if (!downResult.success()) {
            return downResult.transform(null);
        }
        // As with the tree query, a success result that is not TRUE becomes DOWNLOAD_FILE_ERROR.
        if (!Boolean.TRUE.equals(downResult.getResult())) {
            return Result.build(StatusEnum.DOWNLOAD_FILE_ERROR);
        }
        Result<String> result = Result.build(StatusEnum.OK);
        result.setResult(out.toString(StandardCharsets.UTF_8));
        return result;
    }
}
