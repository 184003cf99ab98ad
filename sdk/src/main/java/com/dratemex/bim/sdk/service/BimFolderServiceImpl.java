/*
 * Wraps the folder endpoints of the remote service: it creates, renames, deletes and lists
 * folders, each by building a URL from a Global constant and calling the inherited post or get.
 * Every method turns an IOException, or a result whose exception() is true, into a folder-specific
 * StatusEnum result, and otherwise returns the server's Result unchanged. Creating a folder
 * without a parent first calls queryFolderList to find the root folder, so that kind of create
 * costs two requests.
 */
package com.dratemex.bim.sdk.service;

import com.dratemex.bim.sdk.api.BimFolderService;
import com.dratemex.bim.sdk.client.BaseService;
import com.dratemex.bim.sdk.client.LetsBimClient;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.config.Global;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.utils.TypeTransferUtil;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BimFolderServiceImpl extends BaseService implements BimFolderService {

    private final static Logger log = LoggerFactory.getLogger(BimFolderServiceImpl.class);

    public BimFolderServiceImpl(LetsBimClient client) {
        super(client);
    }

    @Override
    public Result<Long> createFolder(String folderName) {
        // Delegates with a null parent, which makes the two-argument form look up the root folder
        // before it posts.
        return createFolder(folderName, null);
    }

    @Override
    public Result<Long> createFolder(String folderName, Long parentId) {
        // A null or empty name is rejected before any request is made, but a name of only spaces
        // still passes.
        if (folderName == null || folderName.equals("")) {
            return Result.build(StatusEnum.FILE_FOLDER_NAME_EMPTY_ERROR);
        }
        if (parentId == null) {
            //若传入的父文件夹ID为空，则获取根文件夹的ID
            parentId = getRootFolderId();
            // A failed root lookup (query error, empty list or no root entry) fails the create
            // with FOLDER_CREATE_ERROR instead of posting without a parent.
            if (parentId == null) {
                log.error("获取根文件夹失败");
                return Result.build(StatusEnum.FOLDER_CREATE_ERROR);
            }
        }
        // Name and parent go into the query string through joinUrl, not into a body, so name A
        // with root id 5 gives folderName=A&parentId=5.
        String url = joinUrl(Global.FOLDER_CREATE_URL,"folderName=%s&parentId=%s", folderName, parentId);
        Result<Long> completeResult = null;
        try {
            // The IOException is logged and converted, so callers only ever get a Result back,
            // never the exception.
            completeResult = post(url, Long.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("创建文件夹调用异常");
            return Result.build(StatusEnum.FOLDER_CREATE_ERROR);
        }
        //文件夹创建失败
        if(completeResult.exception()) {
            log.error("创建文件夹失败");
            return Result.build(StatusEnum.FOLDER_CREATE_ERROR);
        }
        log.info("创建文件夹完成");
        // On success the server's Result is passed back as is, carrying the id of the new folder.
        return  completeResult;
    }

    /**
     * Returns the id of the first listed folder whose parentId is 0, or null on failure; for
     * folders {id 5, parent 0} and {id 7, parent 5} it returns 5.
     */
    private Long getRootFolderId() {
        Result<List<Folder>> queryRet =  queryFolderList();
        // Success here is judged by comparing the status code with OK's code rather than by
        // exception().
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
            if (folder.getParentId().equals(0L )) {
                return folder.getId();
            }
        }
        log.error("未找到根文件夹");
        return null;
    }

    @Override
    public Result<Boolean> updateFolder(Long folderId, String folderName) {
        if (folderId == null || folderId.equals("")) {
            return Result.build(StatusEnum.FILE_FOLDER_ID_EMPTY_ERROR);
        }
        if (folderName == null || folderName.equals("")) {
            return Result.build(StatusEnum.FILE_FOLDER_NAME_EMPTY_ERROR);
        }
        // Same request pattern as create, with the folder id in place of the parent id and
        // FOLDER_UPDATE_ERROR on both failure paths.
        String url = joinUrl(Global.FOLDER_UPDATE_URL,"folderName=%s&folderId=%s", folderName, folderId);
        Result<Boolean> completeResult = null;
        try {
            completeResult = post(url, Boolean.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("修改文件夹返回为空");
            return Result.build(StatusEnum.FOLDER_UPDATE_ERROR);
        }
        //文件夹修改失败
        if(completeResult.exception()) {
            log.error("修改文件夹名称失败");
            return Result.build(StatusEnum.FOLDER_UPDATE_ERROR);
        }
        log.info("更新文件夹完成");
        return  completeResult;
    }

    @Override
    public Result<Boolean> deleteFolder(Long folderId) {
        if (folderId == null || folderId.equals("")) {
            return Result.build(StatusEnum.FILE_FOLDER_ID_EMPTY_ERROR);
        }
        // Only the folder id is sent, and FOLDER_DELETE_ERROR covers both the IOException and the
        // failed-result cases.
        String url = joinUrl(Global.FOLDER_DELETE_URL, "folderId=%s", folderId);
        Result<Boolean> completeResult = null;
        try {
            completeResult = post(url, Boolean.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("删除文件夹返回为空");
            return Result.build(StatusEnum.FOLDER_DELETE_ERROR);
        }
        //文件夹删除失败
        if(completeResult.exception()) {
            log.error("删除文件夹失败");
            return Result.build(StatusEnum.FOLDER_DELETE_ERROR);
        }
        log.info("删除文件夹完成");
        return  completeResult;
    }

    @Override
    public Result<List<Folder>> queryFolderList() {
        Result<List> completeResult = null;
        try {
            // The response is read as a raw List because Java has no class literal for
            // List<Folder>; parseUnitOnList then converts its elements to Folder.
            completeResult = get(Global.FOLDER_LIST_URL, List.class);
        } catch (IOException e) {
            e.printStackTrace();
            log.error("查询数据返回为空");
            return Result.build(StatusEnum.FOLDER_QUERY_ERROR);
        }
        //文件夹列表获取失败
        if(completeResult.exception()) {
            log.error("获取文件夹列表失败");
            return Result.build(StatusEnum.FOLDER_QUERY_ERROR);
        }
        //将泛型转换
        Result<List<Folder>> completeList = TypeTransferUtil.parseUnitOnList(completeResult, Folder.class);
        return  completeList;
    }
}
