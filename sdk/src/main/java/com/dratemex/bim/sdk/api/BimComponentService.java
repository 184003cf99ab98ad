package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.OutputStream;

/**
 * 构件操作相关接口
 */
@Api (tags = "bim构件操作接口")
public interface BimComponentService {
    /**
     * 查询构件树
     *
     * @param fileId       文件标识
     * @param outputStream 输出流
     * @return 查询结果
     */
    @ApiOperation (value = "查询构件树")
    Result<Boolean> queryComponentTree (@ApiParam ("文件标识") Long fileId, @ApiParam ("文件输出流") OutputStream outputStream);

    /**
     * 查询构件树
     *
     * @param fileId 文件标识
     * @return 查询结果
     */
    @ApiOperation (value = "查询构件树")
    Result<String> queryComponentTree (@ApiParam ("文件标识") Long fileId);

    /**
     * 查询构件信息
     *
     * @param fileId       文件标识
     * @param outputStream 输出流
     * @return 查询结果
     */
    @ApiOperation (value = "查询构件信息")
    Result<Boolean> queryComponentProperties (@ApiParam ("文件标识") Long fileId, @ApiParam ("文件输出流") OutputStream outputStream);

    /**
     * 查询构件信息
     *
     * @param fileId 文件标识
     * @return 查询结果
     */
    @ApiOperation (value = "查询构件信息")
    Result<String> queryComponentProperties (@ApiParam ("文件标识") Long fileId);
}
