/*
 * Wraps an API response as a code, a message and a typed payload R.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("接口调用返回结果")
public class Result<R> {

    @ApiModelProperty("返回编码")
    private Integer code;

    @ApiModelProperty("返回信息")
    private String message;

    @ApiModelProperty("返回数据")
    private R result;

    /**
     * The setters return this, so a result can be built in one expression, for example new
     * Result<Long>().setCode(0).setResult(5L). No equals or hashCode is defined, so two results
     * are only equal when they are the same object.
     */
    public Result<R> setCode(final Integer code) {
        this.code = code;
        return this;
    }

    public Result<R> setMessage(final String message) {
        this.message = message;
        return this;
    }

    public Result<R> setResult(final R result) {
        this.result = result;
        return this;
    }

    public Integer getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public R getResult() {
        return this.result;
    }

    public String toString() {
        return "Result(code=" + this.getCode() + ", message=" + this.getMessage() + ", result=" + this.getResult() + ")";
    }

}
