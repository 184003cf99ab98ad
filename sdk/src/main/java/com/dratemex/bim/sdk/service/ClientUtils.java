/*
 * Base class that holds the signed OkHttpClient and base URL built from a ClientBuilder, plus
 * helpers around them. It runs requests synchronously or asynchronously and turns HTTP responses
 * into Result objects with Jackson or fastjson. It also checks, reads and builds Result values
 * keyed on StatusEnum codes. Other helpers write temporary files from a byte array or a stream,
 * delete them, hash files with MD5, and inspect file names and numeric strings. Several helpers
 * log errors and return null or false rather than throw. The temp file writers rethrow after
 * cleanup, and fetchFileName throws when there is no dot.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.StatusEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtils {

	private static final Logger log = LoggerFactory.getLogger(ClientUtils.class);
	
	public static final String TRUEFLAG = "true";
	
	protected static final String EMPTY_STR = "";
	/**
	 * Shared by toJson and parseResult.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private final String baseUrl;
	protected final OkHttpClient httpClient;
	/**
	 * Matches an optional minus sign followed by one or more digits and nothing else.
	 */
	public static final Pattern NUMBER_PATTERN = Pattern.compile("^-?\\d+$");

	
	public ClientUtils(ClientBuilder clientBuilder) {
		// buildClient runs first and reads the builder's interceptors at this moment. buildBaseUrl
		// then throws IllegalArgumentException on an invalid endpoint, which fails the whole
		// construction.
		this.httpClient = clientBuilder.buildClient();
		this.baseUrl = clientBuilder.buildBaseUrl();
	}

	protected byte[] toJson(Object object) throws JsonProcessingException {
		return OBJECT_MAPPER.writeValueAsBytes(object);
	}

	/**
	 * 发送同步 OkHttp Request
	 * 
	 * @param request
	 * @return
	 * @throws IOException
	 */
	public final Response execute(Request request) throws IOException {
		// Blocks until the response arrives or fails. The caller owns the Response and must close
		// it. Network failures and timeouts surface as IOException.
		return httpClient.newCall(request).execute();
	}

	/**
	 * 发送异步 OkHttp Request
	 * 
	 * @param request
	 * @param callback
	 */
	public void executeAsync(Request request, Callback callback) {
		// Returns at once. The callback later receives either the response or the failure, on an
		// OkHttp dispatcher thread.
		httpClient.newCall(request).enqueue(callback);
	}
	
	/**
	 * 根据 uri 构建完整 URL 字符串
	 * 
	 * @param uri
	 * @return
	 */
	protected String buildUrl(@NonNull String uri) {
	    // Plain concatenation onto a base URL that ends with "/". A uri that starts with "/" would
	    // therefore produce a double slash; the gateway paths have no leading slash.
	    return baseUrl + uri;
	}

	/**
	 * 解析 Result 对象
	 * 
	 * @param response
	 * @return
	 */
	public Result parseResult(Response response) {
		// Starts from the HTTP status code and message, with a fixed default message when the
		// message is null. A non-2xx response is returned in this form without its body being
		// read.
		Result result = new Result<>()
				.setCode(response.code())
				.setMessage(response.message() == null ? "\u8bf7\u6c42\u6210\u529f" : response.message());

		if (response.isSuccessful()) {
			try {
				// On 2xx, the whole body is parsed as a Result, replacing the HTTP-based code and
				// message with whatever the JSON holds.
				result = OBJECT_MAPPER.readValue(response.body().byteStream(), Result.class);
			} catch (JsonParseException e) {
				log.error("Response body is not a JSON string.", e);
				result.setCode(500).setMessage("Request Data Error");
			} catch (IOException e) {
				log.error("Parse response error.", e);
				result.setCode(500).setMessage(Optional.ofNullable(e.getMessage()).orElse("Request Data Error"));
			}
		}
		return result;
	}

	/**
	 * Captures a final dot and the characters after it, as long as those contain no slash,
	 * backslash or further dot.
	 */
	private static final Pattern FILE_EXTENSION_PATTERN = Pattern.compile("(\\.[^\\\\\\/.]+)$");

	/**
	 * 获取文件类型
	 * 
	 * @return 文件类型
	 */
	public static final String fetchFileType(String file) {
		if (file == null) {
			return null;
		}
		// Example: "models/Tower.IFC" gives ".ifc" and "archive.tar.gz" gives ".gz". Both
		// "dir.v1/readme" and "name." give null.
		Matcher matcher = FILE_EXTENSION_PATTERN.matcher(file);
		if (matcher.find()) {
			return matcher.group(1).toLowerCase();
		}
		return null;
	}

	/**
	 * 获取文件名称(去除后缀)
	 * 
	 * @param fileFullName
	 * @return
	 */
	public String fetchFileName(String fileFullName) {
		// Cuts at the last dot, so "model.v2.rvt" gives "model.v2". A name without a dot throws
		// RuntimeException, and null throws NullPointerException.
		int pointIndex = fileFullName.lastIndexOf(".");
		if (pointIndex == -1) {
			throw new RuntimeException("\u89e3\u6790\u9519\u8bef");
		}
		return fileFullName.substring(0, pointIndex);
	}
	 /**
     * 构建Result
     * @param staus
     * @return
     */
    public Result buildResult(StatusEnum staus){
        // Both code and message come from the status.
        Result result=new Result();
        result.setCode(staus.getCode());
        result.setMessage(staus.getMessage());
        return result;
    }
    
    /**
     * 构建Result
     * @param staus
     * @param message
     * @return
     */
    public Result buildResult(StatusEnum staus,String message){
        // The code comes from the status; the message is the caller's.
        Result result=new Result();
        result.setCode(staus.getCode());
        result.setMessage(message);
        return result;
    }
    
    /**
     * 构建Result（成功且result为Long类型）
     * @param value
     * @return
     */
    public Result<Long> buildSuccessLongResult(Long value){
        // Carries the code and message of StatusEnum.OK, with the value as payload. A null value
        // is stored as is.
        Result<Long> ret=buildResult(StatusEnum.OK);
        ret.setResult(value);
        return ret;
    }
    
    /**
     * Unlike parseResult, this ignores the HTTP status and parses the body text with fastjson.
     */
    public Result getResult(ResponseBody body) {
        String retJson="";
        if(body==null) {
            log.error("body\u503c\u4e3a\u7a7a");
            return null;
        }
        try {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // a second time.
            retJson=body.string();
        } catch (IOException e) {
            log.error("body\u503c\u5f02\u5e38");
            e.printStackTrace();
            return null;
        }
        log.info("retJson:{}",retJson);
        // The full JSON is logged at info level just above. Malformed JSON makes fastjson throw
        // here rather than return null.
        return JSON.parseObject(retJson, Result.class);
    }
    
    /**
     * 获取返回的数据
     * @param result
     * @return
     */
    public String getResultData(Result result) {
        // Returns the payload's toString form, or null when the result or its payload is null.
        if(result==null) {
            return null;
        }
        if(result.getResult()==null) {
            log.error("result\u503c\u7a7a,{}");
            return null;
        }
        return result.getResult().toString();
    }
        
    /**
     * 检查请求状态
     * @param result
     * @return
     */
    public Boolean checkResult(Result result) {
        // Passes only when the code equals StatusEnum.OK's code. A null result or code, or any
        // other code, logs what is present and returns false.
        if(result==null) {
            log.error("\u8fd4\u56de\u6570\u636e\u5f02\u5e38");
            return false;
        }
        if(result.getCode()==null||!result.getCode().equals(StatusEnum.OK.getCode())) {
            log.error("code\u503c\u5f02\u5e38,{}",result.getCode()==null?"":result.getCode().toString());
            log.error("message\u503c,{}",result.getMessage()==null?"":result.getMessage());
            return false;
        }
        return true;
    }
 
    /**
     * 将数据写入临时文件
     * @param buffer 类型：byte[]
     * @param readLength 写入长度
     * @return
     * @throws IOException
     */
    public File saveTempFile(byte[] buffer,int readLength) throws IOException {
        //随机生成一个临时文件
        File tempFile=File.createTempFile(UUID.randomUUID().toString(),".tmp");
        // The file already exists before this block. On success, the caller owns it and is
        // expected to remove it with deleteTempFile.
        try(BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(tempFile));){
            // readLength must lie between 0 and buffer.length. On a write failure the error is
            // logged, the file is deleted and the error is thrown on.
            bos.write(buffer, 0, readLength);
            //Write file content by buffer
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("\u5199\u4e34\u65f6\u6587\u4ef6 {} \u5f02\u5e38",tempFile.getCanonicalPath());
            tempFile.delete();
            throw e;
        }
        return tempFile;
    }
    
    /**
     * 将数据写入临时文件
     * @param is 类型：InputStream
     * @param fileType 文件后缀
     * @return
     * @throws IOException
     */
    public File saveTempFile(InputStream is,String fileType) throws IOException {
        //随机生成一个临时文件
        File tempFile=File.createTempFile(UUID.randomUUID().toString(), fileType);
        // A null fileType makes createTempFile use the ".tmp" suffix. Values from fetchFileType
        // already include the leading dot.
        int count=0;
        int bufferSize=1024;
        byte[] buffer=new byte[bufferSize];
        try(BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(tempFile));){
            // Closing bis closes the caller's stream as well.
            try(BufferedInputStream bis=new BufferedInputStream(is);){
                //Read file content in to buffer
                while((count=bis.read(buffer,0,bufferSize))!=-1) {
                    // read returns up to 1024 bytes per pass and -1 at end of stream. Only count
                    // bytes are written, so a short final read writes no stale bytes.
                    bos.write(buffer, 0, count);
                }
                //Write file content by buffer
                bos.flush();
                
            } 
        } catch (Exception e) {
            log.warn("\u5199\u4e34\u65f6\u6587\u4ef6 {} \u5f02\u5e38",tempFile.getCanonicalPath());
            e.printStackTrace();
            tempFile.delete();
            throw e;
        }finally{
            // The caller's stream is always closed here, even when the write fails. A partly
            // written file is deleted and the error is thrown on.
            is.close();
        }
        // Reached only after the full stream has been copied.
        log.info("\u5199\u4e34\u65f6\u6587\u4ef6\u6210\u529f{}",tempFile.getCanonicalPath());
        return tempFile;
    }
       
    /**
     * 删除临时文件
     * @param file
     */
    public void deleteTempFile(File file) {
        // A null file throws NullPointerException. A failed delete only logs a warning, and the
        // method returns normally either way.
        try {
            if(file.exists()) {
                if(!file.delete()) {
                    log.warn("\u5220\u9664\u4e34\u65f6\u6587\u4ef6 {} \u5f02\u5e38 {}", file.getName(), file.getCanonicalPath());
                }
            }else {
                log.info("\u4e34\u65f6\u6587\u4ef6 {} \u4e0d\u5b58\u5728 {}", file.getName(), file.getCanonicalPath());
            }
        } catch (IOException e) {
            // getCanonicalPath can throw IOException; it is caught here and logged.
            e.printStackTrace();
            log.warn("\u4e34\u65f6\u6587\u4ef6\u5220\u9664\u5931\u8d25 {} \u4e0d\u5b58\u5728 {}", file.getName());
        }
    }
    /**
     * 获取文件md5值
     * @param file
     */
    public String getFileMd5(File file) {
        // Streams the file through MD5 and returns 32 lowercase hex characters. A missing or
        // unreadable file returns null.
        try(InputStream is=new FileInputStream(file)){
            return DigestUtils.md5Hex(is);
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }
    
    public static final boolean isNumber(String str) {
        if(str==null) {
            return false;
        }
        // "42" and "-7" give true; "+7", "1.5" and " 3" give false. No range check is made, so a
        // 30-digit string gives true even though no long can hold it.
        return NUMBER_PATTERN.matcher(str).find();
    }
    
    /**
     * 检查 message 是否为空
     * @param result
     * @return
     */
    public boolean checkMessageIsEmpty(Result<Boolean> result) {
    	// A message of only spaces counts as not empty.
    	return result == null || result.getMessage() == null || result.getMessage().equals(EMPTY_STR);     
    }

    /**
     * 生成结果
     * @param result
     * @param statusEnum
     * @return
     */
    public Result genResult(Result result, StatusEnum statusEnum) {
        // Keeps the given result's message when it has one and otherwise uses the status's own
        // message. The code always comes from statusEnum. Example: a result with message "quota
        // exceeded" and StatusEnum.OK gives OK's code with "quota exceeded".
        if(checkMessageIsEmpty(result)) {
            return buildResult(statusEnum);
        }
        return buildResult(statusEnum, result.getMessage());
    }
    
}
