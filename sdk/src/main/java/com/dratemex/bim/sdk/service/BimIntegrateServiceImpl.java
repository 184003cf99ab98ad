/*
 * Wraps the remote endpoints for merged models: it creates one from a list of files, deletes
 * models by id, reads a model's status and lists files by model or by folder. Creation sends the
 * Integrate entity as a JSON body, while the other calls put their arguments into the URL. Each
 * call turns an IOException, or a result whose exception() is true, into its own StatusEnum
 * result. List responses are read as a raw List and then converted to typed elements by
 * TypeTransferUtil.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.api.BimIntegrateService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.entity.BimFileTranslate;
import com.dratemex.bim.sdk.entity.Integrate;
import com.dratemex.bim.sdk.entity.IntegrateFile;
import com.dratemex.bim.sdk.utils.TypeTransferUtil;

import io.jsonwebtoken.lang.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BimIntegrateServiceImpl extends BaseService implements BimIntegrateService {

    private final static Logger log = LoggerFactory.getLogger(BimIntegrateServiceImpl.class);
    public BimIntegrateServiceImpl(LetsBimClient client) {
        super(client);
    }

    @Override
    public Result<Long> insertIntegrate(Integrate integrate) {
        // Validation runs locally, so an incomplete entity never reaches the server, and every
        // failed check returns the same INTEGRATE_PARAM_EMPTY_ERROR.
        if (!check(integrate)) {
            return Result.build(StatusEnum.INTEGRATE_PARAM_EMPTY_ERROR);
        }
        // fastjson serializes the whole entity, which is then sent as the POST body instead of as
        // query parameters.
        String integrateJson = JSON.toJSONString(integrate);
        Result<Long> completeResult = null;
        try {
            completeResult = post(Global.INTEGRATE_INSERT_URL, Long.class, integrateJson);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("创建合并模型调用异常");
            return Result.build(StatusEnum.INTEGRATE_CREATE_ERROR);
        }
        //合并模型创建失败
        if(completeResult.exception()) {
            log.error("创建合并模型失败");
            return Result.build(StatusEnum.INTEGRATE_CREATE_ERROR);
        }
        log.info("创建合并模型完成");
        return  completeResult;
    }

    /**
     * Requires a non-null entity, a non-null name (an empty string passes) and at least two file
     * ids, so an id list of [12] fails while [12, 15] passes.
     */
    private boolean check(Integrate integrate) {
        if (integrate == null) {
            return false;
        }
        if (integrate.getName() == null) {
            return false;
        }
        List<Long> idList = integrate.getFileIdList();
        int logIdMinSize = 2;
        if (idList == null || idList.size() < logIdMinSize) {
            return false;
        }
        return true;
    }

    @Override
    public Result<Long> deleteIntegrate(List<Long> idList) {
        if (idList == null || idList.size() <= 0) {
            return Result.build(StatusEnum.INTEGRATE_ID_EMPTY_ERROR);
        }
        // Ids are joined with commas and appended straight to the delete URL, so [3, 8] produces
        // ?idList=3,8.
        String url = Global.INTEGRATE_DELETE_URL + "?idList=" + Strings.collectionToDelimitedString(idList, ",");
        Result<Long> completeResult = null;
        try {
            completeResult = post(url, Long.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("删除合并模型返回为空");
            return Result.build(StatusEnum.INTEGRATE_DELETE_ERROR);
        }
        //合并模型删除失败
        if(completeResult.exception()) {
            log.error("删除合并模型失败");
            return Result.build(StatusEnum.INTEGRATE_DELETE_ERROR);
        }
        log.info("删除合并模型完成");
        return  completeResult;
    }

    @Override
    public Result<Long> deleteIntegrate(Long id) {
        // Wraps the single id in a one-element list so that both overloads share one request and
        // one error path.
        List<Long> idList = new ArrayList<>();
        idList.add(id);
        return deleteIntegrate(idList);
    }

    @Override
    public Result<Integer> queryIntegrateStatus(Long id) {
        Result<Integer> completeResult = null;
        // The status is read as an Integer and returned unchanged on success; unlike create and
        // delete, this call logs nothing when it succeeds.
        String url = joinUrl(Global.INTEGRATE_QUERY_URL, "id=%s", id);
        try {
            completeResult = get(url, Integer.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("查询模型合并数据返回为空");
            return Result.build(StatusEnum.INTEGRATE_QUERY_ERROR);
        }
        //模型合并状态查询失败
        if(completeResult.exception()) {
            log.error("获取模型合并失败");
            return Result.build(StatusEnum.INTEGRATE_QUERY_ERROR);
        }
        return completeResult;
    }

    @Override
    public Result<List<IntegrateFile>> queryFileForIntegrate(String fileName, Long integrateId) {
        Result<List> completeResult = null;
        String url = joinUrl(Global.QUERY_FILE_BY_MODEL_URL, "integrateId=%s", integrateId);
        // integrateId is always sent, but fileName is added by a second joinUrl call on the URL
        // already built only when it is non-null, so a null name leaves that filter out of the
        // request.
        if (fileName != null) {
            url = joinUrl(url, "fileName=%s", fileName);
        }
        try {
            // Read as a raw List because there is no class literal for a generic list; the
            // conversion below produces IntegrateFile elements.
            completeResult = get(url, List.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("基于合并模型，查询文件列表返回为空");
            return Result.build(StatusEnum.QUERY_FILE_BY_MODEL_ERROR);
        }
        //文件列表查询失败
        if(completeResult.exception()) {
            log.error("基于合并模型，查询文件列表失败");
            return Result.build(StatusEnum.QUERY_FILE_BY_MODEL_ERROR);
        }
        //将泛型转换
        Result<List<IntegrateFile>> completeList = TypeTransferUtil.parseUnitOnList(completeResult, IntegrateFile.class);
        return  completeList;
    }

    @Override
    public Result<List<IntegrateFile>> queryFileForIntegrate(Long integrateId) {
        // Delegates with a null name, so no fileName parameter is sent.
        return queryFileForIntegrate(null, integrateId);
    }

    @Override
    public Result<List<BimFileTranslate>> queryFileForFolder(Long folderId) {
        Result<List> completeResult = null;
        // Same pattern for a folder: folderId goes into the query string,
        // QUERY_FILE_BY_FOLDER_ERROR covers both failures, and the elements are converted to
        // BimFileTranslate.
        String url = joinUrl(Global.QUERY_FILE_BY_FOLDER_URL, "folderId=%s", folderId);
        try {
            completeResult = get(url, List.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("基于文件夹，查询文件列表数据返回为空");
            return Result.build(StatusEnum.QUERY_FILE_BY_FOLDER_ERROR);
        }
        //文件列表查询失败
        if(completeResult.exception()) {
            log.error("基于文件夹，查询文件列表失败");
            return Result.build(StatusEnum.QUERY_FILE_BY_FOLDER_ERROR);
        }
        //将泛型转换
        Result<List<BimFileTranslate>> completeList = TypeTransferUtil.parseUnitOnList(completeResult, BimFileTranslate.class);
        return  completeList;
    }
}
