/*
 * Declares the file operations a BIM client offers, each wrapped in Result. These are uploading
 * from a File or an InputStream with an optional target folder, starting a translation, reading
 * its result, and getting a view token with or without a lifetime. The Swagger annotations only
 * document the operations and add no behaviour.
 */
package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.entity.Result;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.InputStream;

@Api(tags = "bim处理接口")
public interface BimApiService {

    @ApiOperation("上传")
    Result<Long> upload(@ApiParam("待上传文件流") File file);

    /**
     * LetsBimClient implements the one-argument form by calling this one with a null folderId.
     */
    @ApiOperation("上传")
    Result<Long> upload(@ApiParam("待上传文件流") File file, @ApiParam(value = "文件夹标识",required = false) Long folderId);

    @ApiOperation("上传,指定存放文件夹标识")
    Result<Long> upload(@ApiParam("待上传文件流,方法调用完毕后会自动关闭输入流,无需调用者再重复调用关闭输入流") InputStream inputStream, @ApiParam("文件名称")String fileFullName, @ApiParam(value ="文件夹标识",required = false )Long folderId);

    @ApiOperation("上传,指定存放文件夹标识")
    Result<Long> upload(@ApiParam("待上传文件流,方法调用完毕后会自动关闭输入流,无需调用者再重复调用关闭输入流") InputStream inputStream, @ApiParam("文件名称")String fileFullName );

    @ApiOperation("文件转换")
    Result<Boolean> translate(@ApiParam("转换文件的配置") TranslateInfo translateInfo);

    @ApiOperation("查询转换结果状态")
    Result<TranslateResult> getTranslateResult(@ApiParam("转换文件标识") Long fileId);

    @ApiOperation("获取文件的view token,配置token有效期")
    Result<String> getViewToken(@ApiParam("转换文件标识") Long fileId,@ApiParam("token有效期")Integer duration);

    @ApiOperation("获取文件的view token")
    Result<String> getViewToken(@ApiParam("转换文件标识") Long fileId);
}
