package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.entity.TranslateInfo;
import com.dratemex.bim.sdk.entity.TranslateResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

/**
 * 文件转换接口
 */
@Api (tags = "bim文件转换处理接口")
public interface BimFileTranslateService {
    /**
     * 文件转换
     *
     * @param translateInfo 文件转换信息
     */
    @ApiOperation (value = "文件转换")
    Result<Boolean> translate (@ApiParam ("转换文件的配置") TranslateInfo translateInfo);

    /**
     * 查询转换结果状态
     *
     * @param fileId 转换文件标识
     */
    @ApiOperation (value = "查询转换结果状态")
    Result<TranslateResult> getTranslateResult (@ApiParam ("转换文件标识") Long fileId);

    /**
     * 获取文件的view token
     *
     * @param fileId 转换文件标识
     */
    @ApiOperation (value = "获取文件的view token,配置token有效期")
    Result<String> getViewToken (@ApiParam ("转换文件标识") Long fileId, @ApiParam ("token有效期") Integer expireTime);

    /**
     * 获取文件的view token
     *
     * @param fileId 转换文件标识
     */
    @ApiOperation (value = "获取文件的view token")
    Result<String> getViewToken (@ApiParam ("转换文件标识") Long fileId);
}
