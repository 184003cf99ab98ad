/*
 * Fetches a view token for a file. It sends a GET with the file ID and an optional duration
 * through getData with an explicit JSON content-type header. The token string from the response
 * data becomes the result.
 */
package com.dratemex.bim.sdk.service;

import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.StatusEnum;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewTokenService extends ClientHelper{
    private static final Logger log = LoggerFactory.getLogger(ViewTokenService.class);

    public ViewTokenService(ClientBuilder clientBuilder) {
        super(clientBuilder);
    }

    public Result<String> getViewToken(Long fileId,Integer duration){
        if (fileId == null || fileId.equals("")) {
            log.error("传递的参数，文件标识为空");
            return buildResult(StatusEnum.FILE_ID_EMPTY_ERROR);
        }
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("fileId", fileId.toString());
        // A null duration is left out of the URL, leaving the token's lifetime to the server.
        if (duration!=null){
            urlParam.put("duration",duration.toString());
        }
        Map<String, Object> headerParam = new HashMap<>(2);
        headerParam.put("content-type", "application/json");
        Response response = getData(GET_VIEW_TOKEN_URL,urlParam,headerParam);
        if (response == null) {
            log.error("view token获取失败");
            return buildResult(StatusEnum.GET_VIEW_TOKEN_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.warn("view token 获取失败,file id {}",fileId);
            return genResult(result,StatusEnum.GET_VIEW_TOKEN_ERROR);
        }
        String data = getResultData(result);
        // A passed check without data means the file cannot be previewed, which the log ties to a
        // missing or failed conversion. It returns PREVIEW_NOT so callers can tell it apart from
        // GET_VIEW_TOKEN_ERROR.
        if (data == null) {
            log.warn("文件未转化或转化异常，不能进行预览,file id {}",fileId);
            return buildResult(StatusEnum.PREVIEW_NOT);
        }
        final Result<String> ret = buildResult(StatusEnum.OK);
        ret.setResult(data);
        return ret;
    }
}
