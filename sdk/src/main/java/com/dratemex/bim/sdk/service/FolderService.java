/*
 * Wraps the server's folder endpoints for create, rename, delete and list. Each call sends one
 * request through the inherited helper and treats a null response or a failed result check as an
 * error. Server-side failures keep the server's result through genResult with a folder-specific
 * fallback status, while local input checks use buildResult alone. When createFolder gets a null
 * parent, it first calls queryFolderList through getRootFolderId, so creating under the root costs
 * two requests.
 */
package com.dratemex.bim.sdk.service;

import com.alibaba.fastjson.JSON;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.StatusEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件夹相关操作服务
 **/
public class FolderService extends ClientHelper {
    private static final Logger log = LoggerFactory.getLogger(FolderService.class);

    public FolderService(ClientBuilder clientBuilder) {
        super(clientBuilder);
    }

    /**
     * Returns the new folder's ID parsed from the response data. A null parentId means "create
     * under the root", and a null or empty name is rejected before any request is sent.
     */
    public Result<Long> createFolder(String folderName, Long parentId) {
        if (folderName == null || folderName.equals("")) {
            return buildResult(StatusEnum.FILE_FOLDER_NAME_EMPTY_ERROR);
        }
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("folderName", folderName);
        if (parentId == null) {
            parentId = getRootFolderId();
            // If the root cannot be found, the create is abandoned with CREATE_FOLDER_ERROR rather
            // than sent without a parent.
            if (parentId == null) {
                log.error("获取根文件夹失败");
                return buildResult(StatusEnum.CREATE_FOLDER_ERROR);
            }
        }
        urlParam.put("parentId", parentId.toString());
        Response response = postMapDataAuto(FOLDER_CREATE_URL, null, urlParam);
        if (response == null) {
            log.error("创建文件夹返回为空");
            return buildResult(StatusEnum.CREATE_FOLDER_ERROR);
        }
        Result result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("创建文件夹失败");
            return genResult(result, StatusEnum.CREATE_FOLDER_ERROR);
        }
        String folderId = getResultData(result);
        // A passed result check is not enough: the data must be a numeric string, so "1024"
        // becomes 1024L and anything else counts as a failed create.
        if (!isNumber(folderId)) {
            log.error("创建文件夹失败");
            return buildResult(StatusEnum.CREATE_FOLDER_ERROR);
        }
        log.info("创建文件夹成功");
        return buildSuccessLongResult(Long.valueOf(folderId));
    }

    /**
     * 获取一级文件夹ID，即根文件夹ID
     */
    private Long getRootFolderId() {
        // The root is the first listed folder whose parentId is 0, so for [{id 7, parentId 3}, {id
        // 2, parentId 0}] it returns 2. Every failure returns null rather than throwing, and
        // createFolder maps that null to CREATE_FOLDER_ERROR.
        Result<List<Folder>> queryRet = queryFolderList();
        if (!queryRet.getCode().equals(StatusEnum.OK.getCode())) {
            log.error("文件夹列表获取失败");
            return null;
        }
        List<Folder> result = queryRet.getResult();
        if (result == null || result.size() == 0) {
            log.error("文件夹列表获取数据为空");
            return null;
        }
        for (Folder folder : result) {
            if (folder.getParentId().equals(0L)) {
                return folder.getId();
            }
        }
        log.error("未找到根文件夹");
        return null;
    }

    /**
     * Posts the ID and new name as URL parameters. On success it builds a fresh OK result rather
     * than passing on the server's data.
     */
    public Result<Boolean> updateFolder(Long folderId, String folderName) {
        if (folderId == null || folderId.equals("")) {
            return buildResult(StatusEnum.FILE_FOLDER_ID_EMPTY_ERROR);
        }
        if (folderName == null || folderName.equals("")) {
            return buildResult(StatusEnum.FILE_FOLDER_NAME_EMPTY_ERROR);
        }
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("folderName", folderName);
        urlParam.put("folderId", folderId.toString());
        Response response = postMapDataAuto(FOLDER_UPDATE_URL, null, urlParam);
        if (response == null) {
            log.error("修改文件夹返回为空");
            return buildResult(StatusEnum.UPDATE_FOLDER_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("修改文件夹名称失败");
            return genResult(result, StatusEnum.UPDATE_FOLDER_ERROR);
        }
        log.info("更新文件夹成功");
        return buildResult(StatusEnum.OK);
    }

    public Result<Boolean> deleteFolder(Long folderId) {
        if (folderId == null || folderId.equals("")) {
            return buildResult(StatusEnum.FILE_FOLDER_ID_EMPTY_ERROR);
        }
        Map<String, Object> urlParam = new HashMap<>(2);
        urlParam.put("folderId", folderId.toString());
        Response response = postMapDataAuto(FOLDER_DELETE_URL, null, urlParam);
        if (response == null) {
            log.error("删除文件夹返回为空");
            return buildResult(StatusEnum.DELETE_FOLDER_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("删除文件夹失败");
            return genResult(result, StatusEnum.DELETE_FOLDER_ERROR);
        }
        log.info("删除文件夹成功");
        return buildResult(StatusEnum.OK);
    }

    public Result<List<Folder>> queryFolderList() {
        Response response = getDataAuto(FOLDER_LIST_URL, null);
        if (response == null) {
            log.error("查询数据返回为空");
            return buildResult(StatusEnum.QUERY_FOLDER_ERROR);
        }
        Result<Boolean> result = getResult(response.body());
        if (!checkResult(result)) {
            log.error("获取文件夹列表失败");
            return genResult(result, StatusEnum.QUERY_FOLDER_ERROR);
        }
        String data = getResultData(result);
        // A passed check with null data is still QUERY_FOLDER_ERROR, so an OK result here always
        // comes from parsing a non-null data string as a JSON array of Folder.
        if (data == null) {
            log.error("获取文件夹列表失败");
            return buildResult(StatusEnum.QUERY_FOLDER_ERROR);
        }
        List<Folder> folderList = JSON.parseArray(data, Folder.class);
        final Result<List<Folder>> ret = buildResult(StatusEnum.OK);
        ret.setResult(folderList);
        return ret;
    }
}
