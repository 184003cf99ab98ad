/*
 * Declares folder create, rename, delete and list operations. Each returns a Result carrying the
 * new folder id, a success flag or the folder list.
 */
package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.entity.Folder;
import com.dratemex.bim.sdk.entity.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

@Api(tags = "文件夹处理接口")
public interface FolderApiService {
    @ApiOperation("创建文件夹")
    Result<Long> createFolder(@ApiParam("文件夹名称") String folderName);

    /**
     * LetsBimClient implements the one-argument createFolder by passing null here as parentId.
     */
    @ApiOperation("创建文件夹")
    Result<Long> createFolder(@ApiParam("文件夹名称") String folderName,@ApiParam("上级目录文件夹标识") Long parentId);

    @ApiOperation("编辑文件夹")
    Result<Boolean> updateFolder(@ApiParam("文件夹标识") Long folderId,@ApiParam("文件夹名称") String folderName);

    @ApiOperation("删除文件夹")
    Result<Boolean> deleteFolder(@ApiParam("文件夹标识") Long folderId);

    @ApiOperation("查询文件夹列表")
    Result<List<Folder>> queryFolderList();

}
