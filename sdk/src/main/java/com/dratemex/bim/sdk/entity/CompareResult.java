/*
 * One entry of a model comparison: which component, its name, what kind of change it was and an
 * untyped payload. Lombok supplies the accessors, constructors and toString.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
/**
 * 模型比对结果
 */
@ToString
public class CompareResult {

    //模型构件标识
    @ApiModelProperty("构件标识")
    @Getter
    @Setter
    private String productId;

    @ApiModelProperty("构件名字")
    @Getter
    @Setter
    private String productName;
    /**
     * The class itself does not check this plain string against the three listed values.
     */
    @ApiModelProperty("类型，new新增，delete删除，difference变化")
    @Getter
    @Setter
    private String sysType;
    /**
     * Since this is typed Object, readers must cast it.
     */
    @ApiModelProperty("分片上传地址")
    @Getter
    @Setter
    private Object sysObj;

}
