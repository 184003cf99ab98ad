/*
 * Wraps three server calls keyed by file id: starting a format translation, querying its result,
 * and obtaining a view token with an optional duration. Each method rejects a null id with
 * FILE_ID_EMPTY_ERROR, maps an IOException and an exception() result to its own status code, and
 * otherwise returns the server result.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.api.BimFileTranslateService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件转换接口实现
 *
 */
public class BimFileTranslateServiceImpl extends BaseService implements BimFileTranslateService {
	private static final Logger log = LoggerFactory.getLogger(BimFileTranslateServiceImpl.class);

	public BimFileTranslateServiceImpl(LetsBimClient client) {
		super(client);
	}

	/**
	 * 转换请求
	 */
	@Override
	public Result<Boolean> translate(TranslateInfo translateInfo) {
		// A null info object or null file id is answered locally without a request.
		if (translateInfo == null || translateInfo.getFileId() == null || translateInfo.getFileId().equals("")) {
			return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
		}
		String translateInfoJson = JSON.toJSONString(translateInfo);
		Result<Boolean> completeResult = null;
		try {
			completeResult = post(Global.TRANSLATE_DO_URL, Boolean.class, translateInfoJson);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("文件转换异常");
			return Result.build(StatusEnum.FILE_TRANSLATE_ERROR);
		}
		// The catch block above returns, so completeResult is non-null here. A result flagged as
		// an exception is replaced by FILE_TRANSLATE_ERROR.
		if (completeResult.exception()) {
			log.error("文件转换异常");
			return Result.build(StatusEnum.FILE_TRANSLATE_ERROR);
		}
		// Any non-exception reply is reported as true, whatever value the server returned.
		completeResult.setResult(true);
		return completeResult;
	}

	@Override
	public Result<TranslateResult> getTranslateResult(Long fileId) {
		// Same guard and error mapping as translate, but failures map to
		// GET_TRANSLATE_STATE_ERROR.
		if (fileId == null || fileId.equals("")) {
			return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
		}
		String url = joinUrl(Global.TRANSLATE_RESULT_URL, "fileId=%s", fileId);
		Result<TranslateResult> completeResult = null;
		try {
			completeResult = get(url, TranslateResult.class);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("查询文件转换异常");
			return Result.build(StatusEnum.GET_TRANSLATE_STATE_ERROR);
		}
		if (completeResult.exception()) {
			log.error("文件转换异常");
			return Result.build(StatusEnum.GET_TRANSLATE_STATE_ERROR);
		}
		return completeResult;
	}

	/**
	 * 获取view token
	 */
	@Override
	public Result<String> getViewToken(Long fileId, Integer duration) {
		if (fileId == null || fileId.equals("")) {
			log.error("传递的参数，文件标识为空");
			return Result.build(StatusEnum.FILE_ID_EMPTY_ERROR);
		}
		String url = joinUrl(Global.GET_VIEW_TOKEN_URL, "fileId=%s", fileId);
		// The duration is appended only when given. The one-argument overload passes null, so no
		// duration parameter is sent.
		if (duration != null) {
			url = joinUrl(url, "duration=%s", duration);
		}
		Result<String> completeResult = null;
		try {
			completeResult = get(url, String.class);
		} catch (IOException e) {
			e.printStackTrace();
			log.error("view token获取失败");
			return Result.build(StatusEnum.GET_VIEW_TOKEN_ERROR);
		}
		if (completeResult.exception()) {
			log.error("view token获取失败");
			return Result.build(StatusEnum.GET_VIEW_TOKEN_ERROR);
		}
		// A missing token is only logged and still returned as-is, so callers must check for null
		// before using it.
		if (completeResult.getResult() == null) {
			log.warn("文件未转化或转化异常，不能进行预览,file id {}", fileId);
		}
		return completeResult;
	}

	@Override
	public Result<String> getViewToken(Long fileId) {
		// Passes a null duration, so the request carries only fileId.
		return getViewToken(fileId, null);
	}
}
