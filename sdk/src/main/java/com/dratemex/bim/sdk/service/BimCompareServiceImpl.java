/*
 * Wraps three comparison calls to the remote BIM service: creating a comparison between two file
 * ids, querying its status and fetching its results. Each method rejects a null id with a
 * StatusEnum error, fills a query string into a Global URL through joinUrl, and fetches through
 * the inherited get. An IOException is turned into a StatusEnum error Result. The two query
 * methods both take a compareLogId.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.api.BimCompareService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.entity.CompareResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * bim对比服务
 */
public class BimCompareServiceImpl extends BaseService implements BimCompareService {
    /**
     * Shared by all three methods to log rejected ids and failed requests.
     */
    private static final Logger log = LoggerFactory.getLogger(BimCompareServiceImpl.class);

    public BimCompareServiceImpl(LetsBimClient client) {
        super(client);
    }

    /**
     * 创建对比文件,对比文件，即fileId与otherFileId进行对比
     * @param fileId 文件标识
     * @param otherFileId 对比文件标识
     */
    @Override
    public Result<Long> createCompare(Long fileId, Long otherFileId) {
        // Only a null id is rejected, because a Long never equals the String "".
        if(fileId == null || fileId.equals("")){
            log.error("转换文件标识不能为空");
            return Result.build(StatusEnum.CONVERT_ID_EMPTY_ERROR);
        }
        if(otherFileId == null || otherFileId.equals("")){
            log.error("转换文件标识不能为空");
            return Result.build(StatusEnum.CONVERT_ID_EMPTY_ERROR);
        }
        // With fileId 12 and otherFileId 34 the filled query string is fileId=12&otherFileId=34.
        String  url = joinUrl(Global.COMPARE_CREATE_URL, "fileId=%s&otherFileId=%s", fileId, otherFileId);
        Result<Long> completeResult = null;
        try {
            completeResult = get(url, Long.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("创建对比文件失败");
            return Result.build(StatusEnum.COMPARE_CREATE_ERROR);
        }

        // A result flagged as an exception becomes COMPARE_CREATE_ERROR. Any other result,
        // including a non-success server code, is returned unchanged.
        if(completeResult.exception()){
            log.error("创建对比文件失败");
            return Result.build(StatusEnum.COMPARE_CREATE_ERROR);
        }
        return completeResult;
    }

    /**
     * 查询对比结果，返回值Map<String, List<CompareResult>>
     */
    @Override
    public Result<Map<String, List<CompareResult>>> queryCompareResult(Long compareLogId) {
        if(compareLogId == null || compareLogId.equals("")){
            log.error("转换文件标识不能为空");
            return Result.build(StatusEnum.COMPARE_ID_EMPTY_ERROR);
        }
        // The body is first read as a raw Map because each value holds a JSON array that is
        // converted below.
        Result<Map> completeResult = null;
        String  url = joinUrl(Global.COMPARE_QUERY_RESULT_URL, "compareLogId=%s", compareLogId);
        try {
            completeResult = get(url, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
            // This failure and the exception case below are reported as
            // QUERY_FILE_BY_FOLDER_ERROR, not as a comparison error code.
            log.error("基于文件夹，查询文件列表数据返回为空");
            return Result.build(StatusEnum.QUERY_FILE_BY_FOLDER_ERROR);
        }
        if(completeResult.exception()){
            log.error("基于文件夹，查询文件列表失败");
            return Result.build(StatusEnum.QUERY_FILE_BY_FOLDER_ERROR);
        }
        // A non-success reply passes on only the server's code and message, with no result map.
        if(!completeResult.success()){
            Result result = new Result();
            result.setCode(completeResult.getCode());
            result.setMessage(completeResult.getMessage());
            return result;
        }

        // The initial capacity of 8 only sizes the table, and the map grows if the reply has more
        // keys.
        Map<String, List<CompareResult>> compareResult =  new HashMap<String, List<CompareResult>>(8);
        Map<String, Object> map = completeResult.getResult();
        // Each value is written back to JSON and parsed as a CompareResult list under the same
        // key. For example, a value holding an array of two objects becomes a two-element list.
        map.forEach((k,v) ->{
            String json = JSON.toJSONString(v);
            List<CompareResult> compareResultList = JSON.parseArray(json, CompareResult.class);
            compareResult.put(k, compareResultList);
        });
        // The server's code and message are copied onto the converted map.
        Result<Map<String, List<CompareResult>>> result = new Result<>();
        result.setCode(completeResult.getCode());
        result.setMessage(completeResult.getMessage());
        result.setResult(compareResult);
        return result;
    }


    @Override
    public Result<Integer> queryCompareStatus(Long compareLogId) {
        if(compareLogId == null || compareLogId.equals("")){
            log.error("转换文件标识不能为空");
            return Result.build(StatusEnum.COMPARE_ID_EMPTY_ERROR);
        }
        String url = joinUrl(Global.COMPARE_QUERY_STATUS_URL, "compareLogId=%s", compareLogId);
        Result<Integer> completeResult = null;
        try {
            completeResult = get(url, Integer.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("创建对比文件失败");
            return Result.build(StatusEnum.COMPARE_CREATE_ERROR);
        }
        // Unlike the other two methods, an exception-flagged result from get is passed through as
        // is.
        return completeResult;
    }

}
