/*
 * Starts a file conversion and later fetches its outcome. translateFile posts the whole
 * TranslateInfo as a JSON body. getTranslateResult sends a GET with the file ID and parses the
 * returned data into a TranslateResult. Both treat a null response or a failed result check as an
 * error, and both keep the server's result through genResult when one came back.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.StatusEnum;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslateService extends ClientHelper {
    private static final Logger log = LoggerFactory.getLogger(TranslateService.class);

    public TranslateService(ClientBuilder clientBuilder) {
        super(clientBuilder);
    }

    /**
     * Only the file ID is checked locally, and every other TranslateInfo field goes to the server
     * as fastjson serializes it. Success returns true without reading the response data.
     */
    public Result<Boolean> translateFile(TranslateInfo translateInfo) {
        if (translateInfo == null || translateInfo.getFileId() == null || translateInfo.getFileId().equals("")) {
            return buildResult(StatusEnum.FILE_ID_EMPTY_ERROR);
        }
        String translateInfoJson = JSON.toJSONString(translateInfo);
        Response response = postJsonDataAuto(TRANSLATE_DO_URL, translateInfoJson, null);
        if (response == null) {
            log.error("文件转换异常");
            return buildResult(StatusEnum.FILE_TRANSLATE_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("文件转换异常");
            return genResult(result, StatusEnum.FILE_TRANSLATE_ERROR);
        }
        final Result<Boolean> ret = buildResult(StatusEnum.OK);
        ret.setResult(true);
        return ret;
    }

    public Result<TranslateResult> getTranslateResult(Long fileId) {
        if (fileId == null || fileId.equals("")) {
            return buildResult(StatusEnum.FILE_ID_EMPTY_ERROR);
        }
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("fileId", fileId.toString());
        Response response = getDataAuto(TRANSLATE_RESULT_URL, urlParam);
        if (response == null) {
            log.error("文件转换异常");
            return buildResult(StatusEnum.GET_TRANSLATE_STATE_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("文件转换异常");
            return genResult(result, StatusEnum.GET_TRANSLATE_STATE_ERROR);
        }
        String data = getResultData(result);
        // A passed check with no data is logged as the file still waiting for conversion. It still
        // returns GET_TRANSLATE_STATE_ERROR, the same status used for failed calls.
        if (data == null) {
            log.error("文件等待转换,file id {}", fileId);
            return buildResult(StatusEnum.GET_TRANSLATE_STATE_ERROR);
        }
        TranslateResult translateResult = JSON.parseObject(data, TranslateResult.class);
        final Result<TranslateResult> ret = buildResult(StatusEnum.OK);
        ret.setResult(translateResult);
        return ret;
    }
}
