package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件相关操作
 */
@Api (tags = "bim处理接口")
public interface BimFileService {
    /**
     * 上传
     *
     * @param file 待上传文件流
     * @return 文件标识
     */
    @ApiOperation (value = "上传")
    Result<Long> upload (@ApiParam ("待上传文件流") File file);

    /**
     * 上传,指定存放文件夹标识
     *
     * @param file     待上传文件流
     * @param folderId 文件夹标识
     * @return 文件标识
     */
    @ApiOperation (value = "上传")
    Result<Long> upload (@ApiParam ("待上传文件流") File file, @ApiParam (value = "文件夹标识", required = false) Long folderId);

    /**
     * 上传,指定存放文件夹标识
     *
     * @param file     待上传文件流
     * @param length   文件流长度
     * @param fileName 文件名称
     * @param folderId 文件夹标识
     * @return 文件标识
     */
    @ApiOperation (value = "上传,指定存放文件夹标识")
    Result<Long> upload (@ApiParam ("待上传文件流,方法调用完毕后会自动关闭输入流,无需调用者再重复调用关闭输入流") InputStream file, @ApiParam ("文件流长度") Long length, @ApiParam ("文件名称") String fileName, @ApiParam (value = "文件夹标识", required = false) Long folderId);

    /**
     * 上传,指定存放文件夹标识
     *
     * @param file     待上传文件流,方法调用完毕后会自动关闭输入流,无需调用者再重复调用关闭输入流
     * @param length   文件流长度
     * @param fileName 文件名称
     * @return 文件标识
     */
    @ApiOperation (value = "上传,指定存放文件夹标识")
    Result<Long> upload (@ApiParam ("待上传文件流,方法调用完毕后会自动关闭输入流,无需调用者再重复调用关闭输入流") InputStream file, @ApiParam ("文件流长度") Long length, @ApiParam ("文件名称") String fileName);


    /**
     * 批量删除文件
     *
     * @param fileIds 文件标识列表
     * @return 删除结果
     */
    @ApiOperation (value = "批量删除文件")
    Result<Integer> deleteFileList (@ApiParam ("文件标识列表") List<Long> fileIds);

    /**
     * 删除文件
     *
     * @param fileId 文件标识
     * @return 删除结果
     */
    @ApiOperation (value = "删除文件")
    Result<Integer> deleteFile (@ApiParam ("文件标识") Long fileId);

    /**
     * 下载文件
     *
     * @param fileId       文件标识
     * @param outputStream 文件输出流
     */
    @ApiOperation (value = "下载文件")
    Result<Boolean> download (@ApiParam ("文件标识") Long fileId, @ApiParam ("文件输出流") OutputStream outputStream);

}
