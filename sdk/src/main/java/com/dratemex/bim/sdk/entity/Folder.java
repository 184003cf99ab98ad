package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * One entry of the folder list. The root folder is the one whose parentId is 0.
 */
@Data
@Builder
@Accessors(chain = true)
@ApiModel("文件夹")
@AllArgsConstructor
@NoArgsConstructor
public class Folder {

    /**
     * All fields are boxed, so an entry built without arguments has a null id, name and parentId.
     */
    @ApiModelProperty("文件夹标识")
    private Long id;

    @ApiModelProperty("文件夹名称")
    private String name;

    @ApiModelProperty("上级目录文件夹标识")
    private Long parentId;
}
