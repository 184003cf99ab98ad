/*
 * Holds the data that describes an uploaded file. Lombok generates the accessors, setters that
 * return this for chaining, a builder and both constructors.
 */
package com.dratemex.bim.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@Accessors(chain = true)
@ApiModel("上传文件")
@AllArgsConstructor
@NoArgsConstructor
public class BimFile {

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("文件MD5")
    private String guid;

    @ApiModelProperty("BimServerId")
    private Long bimFileId;

    @ApiModelProperty("文件大小（b）")
    private Long fileSize;

    /**
     * fastjson reads and writes this field using the given pattern, which is precise to the second
     * and has no time zone.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("创建日期")
    private LocalDateTime createDate;

    @ApiModelProperty("文件类型")
    private String fileType;
}
