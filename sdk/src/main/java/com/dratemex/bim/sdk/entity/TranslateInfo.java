/*
 * Carries the options for a model conversion request. Most options are string flags with defaults
 * that the builder keeps unless they are overridden, while fileId and mainview stay null until
 * set.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * @describe 转化参数
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@ApiModel(value = "转化参数")
public class TranslateInfo {

    /**
     * Identifies the uploaded file to convert.
     */
    @ApiModelProperty(value = "文件标识")
    @Getter
    @Setter
    private Long fileId;

    /**
     * Builder.Default makes builder() start this field at "1" rather than null; the same holds for
     * each defaulted field below.
     */
    @Builder.Default
    @ApiModelProperty(value = "转化成功或失败时传入 1 重新转化")
    @Getter
    @Setter
    private String again = "1";

    @Builder.Default
    @ApiModelProperty(value = "3d模型是否着色 0 否 1 是 默认 1")
    @Getter
    @Setter
    private String iscolor = "1";

    /**
     * Like every option here, the level is held as text, so a value such as "6" is passed on as a
     * string.
     */
    @Builder.Default
    @ApiModelProperty(value = "3d模型精度 【0-15】 默认6")
    @Getter
    @Setter
    private String level = "6";


    @Builder.Default
    @ApiModelProperty(value = "是否开启压缩 0 否 1 是 默认 1")
    @Getter
    @Setter
    public String enablecompress = "1";

    @Builder.Default
    @ApiModelProperty(value = "模型压缩等级 范围 0，10 默认 越大 压缩 越彻底")
    @Getter
    @Setter
    private String compresslevel = "7";

    @ApiModelProperty(value = "3d模型需要导出的视图名称 默认{3D}或{三维}")
    @Getter
    @Setter
    private String mainview;

    @Builder.Default
    @ApiModelProperty(value = "是否转化模型里面的图纸 0不转化 1转化 默认为0")
    @Getter
    @Setter
    private String isexportdxf = "0";

    @Builder.Default
    @ApiModelProperty(value = "是否转化模型里面的明细表 0不转化 1转化 默认为0")
    @Getter
    @Setter
    private String isexportschedule = "0";

}
