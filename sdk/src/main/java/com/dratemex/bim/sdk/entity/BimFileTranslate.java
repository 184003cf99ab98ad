/*
 * Holds one record of a file conversion: the file, its folder and tenant, its name, type, path and
 * size, when it was created and converted, how long conversion took, and its status. Lombok
 * generates the getters, setters, builder, both constructors and toString.
 */
package com.dratemex.bim.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class BimFileTranslate {

    @ApiModelProperty("主键")
    @Getter
    @Setter
    private Long id;

    @ApiModelProperty("文件Id")
    @Getter
    @Setter
    private Long fileId;

    @ApiModelProperty("名称")
    @Getter
    @Setter
    private String name;

    @ApiModelProperty("文件夹Id")
    @Getter
    @Setter
    private Long folderId;

    @ApiModelProperty("文件类型")
    @Getter
    @Setter
    private String fileType;

    @ApiModelProperty("文件地址")
    @Getter
    @Setter
    private String filePath;

    @ApiModelProperty("租户")
    @Getter
    @Setter
    private Long tenantKey;

    /**
     * The size is counted in bytes, so 2048 means 2 KB.
     */
    @ApiModelProperty("文件大小（b）")
    @Getter
    @Setter
    private Long fileSize;

    /**
     * fastjson writes and reads this field as "yyyy-MM-dd HH:mm:ss" text, so any fraction of a
     * second is not written.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("创建日期")
    @Getter
    @Setter
    private LocalDateTime createDate;

    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("转化完成日期")
    @Getter
    @Setter
    private LocalDateTime translateTime;

    /**
     * The duration is in milliseconds, so 1500 means 1.5 seconds.
     */
    @ApiModelProperty("转化时长ms")
    @Getter
    @Setter
    private Long coverTime;

    @ApiModelProperty("转化状态")
    @Getter
    @Setter
    private Integer translateStatus;

}
