/*
 * Wraps the outcome of a call as a status code, a message and a typed payload, with chainable
 * setters that return the same instance. build and status copy code and message from a StatusEnum,
 * while success and exception compare the code with OK (200) and REQUEST_EXCEPTION (500).
 * transform copies code and message into a new Result whose payload is mapped by a function.
 */
package com.dratemex.bim.sdk.client;

import com.dratemex.bim.sdk.constant.StatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Function;

/**
 * 构建返回信息的工具类
 */
@ApiModel(value = "接口调用返回结果")
public class Result<R> implements Serializable {
  
  /**
   * Read once when the class loads; success() compares with equals, so a null code is simply not a
   * success.
   */
  private static final Integer SUCCESS = StatusEnum.OK.getCode();
  
  private static final long serialVersionUID = 1L;
  
  @ApiModelProperty(value = "返回编码")
  private Integer code;
  @ApiModelProperty(value = "返回信息")
  private String message;
  @ApiModelProperty(value = "返回数据")
  private R result;
  
  public boolean success() {
    return SUCCESS.equals(this.code);
  }
  
  public boolean exception() {
    return StatusEnum.REQUEST_EXCEPTION.getCode().equals(this.code);
  }
  
  public <M> Result<M> transform(Function<R, M> transform) {
    // Only reads this instance, so the source Result is left unchanged; a null function gives a
    // null payload, and an exception thrown by the function propagates.
    return new Result<M>().setCode(this.code).setMessage(this.message).setResult(transform == null ? null : transform.apply(this.result));
  }
  
  public Result<R> status(StatusEnum statusEnum) {
    // A null status leaves the current code and message as they were.
    if (statusEnum == null) {
      return this;
    }
    this.code = statusEnum.getCode();
    this.message = statusEnum.getMessage();
    return this;
  }
  
  public static <R> Result<R> build(StatusEnum statusEnum) {
    // A null status falls back to OK, so build(null) gives code 200 with the OK message and no
    // payload.
    statusEnum = Optional.ofNullable(statusEnum).orElse(StatusEnum.OK);
    return new Result<R>().setCode(statusEnum.getCode()).setMessage(statusEnum.getMessage());
  }
  
  public Result<R> setCode(Integer code) {
    this.code = code;
    return this;
  }
  
  public Result<R> setMessage(String message) {
    this.message = message;
    return this;
  }
  
  public Result<R> setResult(R result) {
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
