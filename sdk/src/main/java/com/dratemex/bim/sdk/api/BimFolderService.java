package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.entity.Folder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

/**
 * 文件夹处理接口
 */
@Api (tags = "文件夹处理接口")
public interface BimFolderService {
    /**
     * 创建文件夹
     *
     * @param name 文件夹名称
     * @return 文件夹标识
     */
    @ApiOperation (value = "创建文件夹")
    Result<Long> createFolder (@ApiParam ("文件夹名称") String name);

    /**
     * 创建文件夹
     *
     * @param name     文件夹名称
     * @param parentId 上级目录文件夹标识
     * @return 文件夹标识
     */
    @ApiOperation (value = "创建文件夹")
    Result<Long> createFolder (@ApiParam ("文件夹名称") String name, @ApiParam ("上级目录文件夹标识") Long parentId);

    /**
     * 编辑文件夹
     *
     * @param folderId 文件夹标识
     * @param name     文件夹名称
     * @return 编辑结果
     */
    @ApiOperation (value = "编辑文件夹")
    Result<Boolean> updateFolder (@ApiParam ("文件夹标识") Long folderId, @ApiParam ("文件夹名称") String name);

    /**
     * 删除文件夹
     *
     * @param folderId 文件夹标识
     * @return 删除结果
     */
    @ApiOperation (value = "删除文件夹")
    Result<Boolean> deleteFolder (@ApiParam ("文件夹标识") Long folderId);

    /**
     * 查询文件夹列表
     *
     * @return 文件夹列表数据
     */
    @ApiOperation (value = "查询文件夹列表")
    Result<List<Folder>> queryFolderList ();
}
