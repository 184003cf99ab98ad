package com.dratemex.bim.sdk.api;

import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.entity.CompareResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

/**
 * 模型文件对比
 */
@Api (tags = "bim构件操作接口")
public interface BimCompareService {
    /**
     * 模型文件对比
     *
     * @param fileId      待对比标识
     * @param otherFileId 被对比标识
     * @return 对比标识
     */
    @ApiOperation (value = "模型文件对比")
    Result<Long> createCompare (@ApiParam ("文件标识") Long fileId, @ApiParam ("另一个文件标识") Long otherFileId);

    /**
     * 查询模型文件对比结果
     *
     * @param compareId 对比标识
     * @return 查询结果
     */
    @ApiOperation (value = "查询模型文件对比结果")
    Result<Map<String, List<CompareResult>>> queryCompareResult (@ApiParam ("对比文件的标识") Long compareId);

    /**
     * 查询模型文件对比状态
     *
     * @param compareId 对比标识
     * @return 查询结果
     */
    @ApiOperation (value = "查询模型文件对比状态")
    Result<Integer> queryCompareStatus (@ApiParam ("对比文件的标识") Long compareId);
}
