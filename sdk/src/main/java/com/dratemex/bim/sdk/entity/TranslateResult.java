/*
 * Holds the outcome of a model conversion: a numeric status, the time taken and a list of
 * sub-items that describe the converted drawings.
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

import java.util.List;

/**
 * @describe 转化结果
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@ApiModel(value = "转化结果")
public class TranslateResult {

    /**
     * The status is a raw Integer, so callers compare it with the listed values 0 to 6; for
     * example, 3 means finished and 4 means failed.
     */
    @ApiModelProperty(value = "转化结果, 0表示未上传完成 1表示未转换 2表示正在转换 3表示转换完成 4表示转换异常 5表示等待转化 6表示取消")
    @Getter
    @Setter
    private Integer status;

    @ApiModelProperty(value = "转化耗时（单位：豪秒）")
    @Getter
    @Setter
    private Long translateTime;

    @ApiModelProperty(value = "图纸信息")
    @Getter
    @Setter
    private List<SubInfo> subs;

    /**
     * One converted sub-item, with its own id, url, name, conversion type and version.
     */
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    @Getter
    @Setter
    public static class SubInfo {
        private Long id;

        private String url;

        private String name;

        private String transType;

        private String version;
    }
}
