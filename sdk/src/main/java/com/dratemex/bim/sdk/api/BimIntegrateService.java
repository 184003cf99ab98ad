package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.entity.BimFileTranslate;
import com.dratemex.bim.sdk.entity.Integrate;
import com.dratemex.bim.sdk.entity.IntegrateFile;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

/**
 * 合并模型操作接口
 */
@Api (tags = "bim合并模型操作接口")
public interface BimIntegrateService {
    /**
     * 创建合并模型
     *
     * @param integrate 合并模型参数
     * @return 集成标识
     */
    @ApiOperation (value = "创建合并模型")
    Result<Long> insertIntegrate (@ApiParam ("合并模型参数") Integrate integrate);
    /**
     * 删除合并模型
     *
     * @param integrateIds 模型集成标识列表
     * @return 集成标识
     */
    @ApiOperation (value = "删除合并模型")
    Result<Long> deleteIntegrate (@ApiParam ("模型集成标识列表") List<Long> integrateIds);

    /**
     * 删除合并模型
     *
     * @param integrateId 模型集成标识
     * @return 集成标识
     */
    @ApiOperation (value = "删除合并模型")
    Result<Long> deleteIntegrate (@ApiParam ("模型集成标识") Long integrateId);


    /**
     * 查询合并模型状态
     *
     * @param integrateId 模型集成标识
     * @return 合并模型状态
     */
    @ApiOperation (value = "查询合并模型状态")
    Result<Integer> queryIntegrateStatus (@ApiParam ("模型集成标识") Long integrateId);


    /**
     * 基于合并模型，查询文件列表（文件名称）
     *
     * @param name        文件的名称
     * @param integrateId 模型集成标识
     * @return 查询结果
     */
    @ApiOperation (value = "基于合并模型，查询文件列表")
    Result<List<IntegrateFile>> queryFileForIntegrate (@ApiParam ("文件的名称") String name, @ApiParam ("模型集成标识") Long integrateId);

    /**
     * 基于合并模型，查询文件列表
     *
     * @param integrateId 模型集成标识
     * @return 查询结果
     */
    @ApiOperation (value = "基于合并模型，查询文件列表")
    Result<List<IntegrateFile>> queryFileForIntegrate (@ApiParam ("模型集成标识") Long integrateId);

    /**
     * 基于文件夹，查询文件列表
     *
     * @param folderId 文件夹标识
     * @return 查询结果
     */
    @ApiOperation (value = "基于文件夹，查询文件列表")
    Result<List<BimFileTranslate>> queryFileForFolder (@ApiParam ("文件夹标识") Long folderId);

}
