/*
 * Sends POST and GET requests to gateway paths that are relative to the base URL from
 * ClientBuilder. Every public send method ends in either the RequestBody postData or getData.
 * Those two resolve the path with buildUrl, add query parameters and headers from maps, and run
 * the call synchronously through the shared signed OkHttpClient. The Auto variants replace a null
 * query map with an empty one and add a JSON content-type header. A failed call returns null
 * instead of throwing, so callers must check for null and must close any Response they get back.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHelper extends ClientUtils {
    private static final Logger log = LoggerFactory.getLogger(ClientHelper.class);

    /** 创建文件夹 */
    public static final String FOLDER_CREATE_URL = "gateway/bim/sdk/api/folder/insert";

    /** 更新文件夹 */
    public static final String FOLDER_UPDATE_URL = "gateway/bim/sdk/api/folder/update";

    /** 删除文件夹 */
    public static final String FOLDER_DELETE_URL = "gateway/bim/sdk/api/folder/delete";

    /**文件夹列表*/
    public static final String FOLDER_LIST_URL = "gateway/bim/sdk/api/folder/list";
    
    /**文件解析*/
    public static final String TRANSLATE_DO_URL = "gateway/bim/sdk/api/file/translate";
    
    /**文件解析结果*/
    public static final String TRANSLATE_RESULT_URL = "gateway/bim/sdk/api/file/result";
    
    /**查看token*/
    public static final String GET_VIEW_TOKEN_URL = "gateway/bim/sdk/api/file/viewToken";
    
    /**上传前问询*/
    public static final String UPLOAD_READY_URL = "gateway/bim/sdk/api/file/ready";
    
    /**文件上传*/
    public static final String UPLOAD_FILE_URL = "gateway/bim/sdk/api/file/upload";
    
    /**上传完毕确认*/
    public static final String CONFORM_READY_URL = "gateway/bim/sdk/api/file/finish";
    
    /**文件列表查询*/
    public static final String QUERY_FILE_LIST_URL = "gateway/bim/sdk/api/file/list";
 
    /**
     * The superclass builds the client and the base URL, so an invalid endpoint makes this
     * constructor throw IllegalArgumentException.
     */
    public ClientHelper(ClientBuilder clientBuilder) {
        super(clientBuilder);
    }
    
    //请求模板 start
    /**
     * 发送post请求,body为string类型的json
     * 
     * @param url
     * @return
     */
    public Response postData(String url, String json, Map<String, Object> urlParam, Map<String, Object> headerParam) {
        // The JSON string is sent as given, without validation. urlParam and headerParam must not
        // be null here, because the target method iterates both.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return postData(url, body, urlParam, headerParam);
    }
    
    /**
     * 发送post请求,body为string类型的json，自动带上json参数头
     * 
     * @param url
     * @return
     */
    public Response postJsonDataAuto(String url, String json, Map<String, Object> urlParam) {
        // Only the query map may be null here. The header map is always created below with the
        // JSON content type.
        if (urlParam == null) {
            urlParam = new HashMap<String, Object>(2);
        }
        Map<String, Object> headerParam = new HashMap<String, Object>(2);
        headerParam.put("content-type", "application/json");
        return postData(url, json, urlParam, headerParam);
    }
    
    /**
     * 发送post请求，body参数为map
     * 
     * @param url
     * @return
     */
    public Response postData(String url, Map<String, Object> bodyParam, Map<String, Object> urlParam, Map<String, Object> headerParam) {
        // The map is serialized with fastjson. Both parameter maps still must be non-null.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(bodyParam));
        return postData(url, body, urlParam, headerParam);
    }   
    
    /**
     * 发送post请求，body参数为map,自动带入json类别参数头
     * 
     * @param url
     * @return
     */
    public Response postMapDataAuto(String url, Map<String, Object> bodyParam, Map<String, Object> urlParam) {
        if (urlParam == null) {
            urlParam = new HashMap<String, Object>(2);
        }
        // A null body map becomes an empty map, which is sent as {}.
        if (bodyParam == null) {
            bodyParam = new HashMap<String, Object>(2);
        }
        // Builds the body here rather than calling the map overload, but the resulting request is
        // the same.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(bodyParam));
        Map<String, Object> headerParam = new HashMap<String, Object>(2);
        headerParam.put("content-type", "application/json");
        return postData(url, body, urlParam, headerParam);
    }   

    /**
     * 发送post请求
     * 
     * @param url 服务地址,例如：http://ip:port/gateway
     * @param body 请求体
     * @param urlParam url传递参数
     * @param headerParam 参数头初始化
     * @return Response
     */
    public Response postData(String url, RequestBody body, Map<String, Object> urlParam, Map<String, Object> headerParam) {
        // Shared end point of all POST helpers.
        Request.Builder reqBuilder = new Request.Builder();
        
        //初始化url请求参数
        HttpUrl.Builder urlBuilder = HttpUrl.parse(buildUrl(url)).newBuilder();
        // Each value goes through toString, so a null value or a null map throws
        // NullPointerException. Example: {"page": 1} adds "?page=1".
        urlParam.forEach((key, value) -> urlBuilder.addQueryParameter(key, value.toString()));
        
        //初始化Http请求头
        headerParam.forEach((key, value) -> reqBuilder.addHeader(key, value.toString()));
        
        //框架默认会添加post请求token
        
        //添加请求体
        Request request = reqBuilder.url(urlBuilder.build())
                .post(body)
                .build();
        
        Response response = null;
        // An IOException from the network or a timeout is printed and turned into null. Runtime
        // errors still propagate.
        try {
            response = execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }
    
    /**
     * 发送get请求
     * 
     * @param url 服务地址,例如：http://ip:port/gateway
     * @param urlParam url传递参数
     * @param headerParam 参数头初始化
     * @return Response
     */
    public Response getData(String url, Map<String, Object> urlParam, Map<String, Object> headerParam) {
        // Builds the request the same way as the POST path, but uses GET and sends no body.
        Request.Builder reqBuilder = new Request.Builder();
        
        //初始化url请求参数
        HttpUrl.Builder urlBuilder = HttpUrl.parse(buildUrl(url)).newBuilder();
        // Same null rules as in postData: neither map nor any value may be null.
        urlParam.forEach((key, value) -> urlBuilder.addQueryParameter(key, value.toString()));
        
        //初始化Http请求头
        headerParam.forEach((key, value) -> reqBuilder.addHeader(key, value.toString()));
        
        //框架默认会添加get请求token
        
        Request request = reqBuilder.url(urlBuilder.build())
                .get()
                .build();
        
        Response response = null;
        // Failures are handled as in postData: an IOException yields null.
        try {
            response = execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return response;
    }
    
    /**
     * 发送get请求,自动带入json类别请求头
     * 
     * @param url 服务地址,例如：http://ip:port/gateway
     * @param urlParam url传递参数
     * @return
     */
    public Response getDataAuto(String url, Map<String, Object> urlParam) {
        if (urlParam == null) {
            urlParam = new HashMap<String, Object>(2);
        }
        // A JSON content-type header is sent even though a GET carries no body.
        Map<String, Object> headerParam = new HashMap<String, Object>(2);
        headerParam.put("content-type", "application/json");
        
        return getData(url, urlParam, headerParam);
    }
}
