/*
 * The request body for merging several converted files into one integrated model. Lombok's @Data,
 * builder and chained setters (each returns this) build it. The class itself enforces none of the
 * limits described in the annotations.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * 模型集成请求实体对象
 **/
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@Accessors(chain = true)
@ApiModel("模型集成")
public class Integrate implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("集成文件名称,集成文件名称不能超过30个汉字,名称不能为空")
    private String name;

    @ApiModelProperty("模型坐标对齐：0:按照原点对远点 1:按项目基点对项目基点 2：按照共享坐标")
    private Integer modelCoordinateAlign;

    @ApiModelProperty("集成需要的转换之后的文件标识列表,至少添加2个文件")
    private List<Long> fileIdList;

    /**
     * This is needed only when modelCoordinateAlign is 2, shared coordinates.
     */
    @ApiModelProperty("按照共享坐标，这个字段必须有值：集成文件中哪个是主文件Id")
    private Long mainFileId;

}
