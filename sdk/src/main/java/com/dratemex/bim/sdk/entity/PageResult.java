/*
 * Wraps one page of query results with paging counters, a status code and message, and a map of
 * summary figures. The static factories create an instance, and the chained setters, each
 * returning this, fill it in; code and message start as the OK status. The counters are
 * independent and totalPage is never derived here, so total 45 with pageSize 10 still reports
 * totalPage 0 until setTotalPage(5) is called.
 */
package com.dratemex.bim.sdk.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.dratemex.bim.sdk.client.Result;
import com.dratemex.bim.sdk.constant.StatusEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

@ApiModel("分页消息对象")
public final class PageResult<E> {

	private static final long serialVersionUID = 1L;

	/** 总记录数 */
	@ApiModelProperty("总记录数")
	private long total = 0;
	
	/** 列表数据 */
	@ApiModelProperty("数据列表")
	private List<E> rows;
    
    /** 总页码数*/
    @ApiModelProperty("总页码数")
    private long totalPage = 0;
    
    /** 当前分页 */ 
    @ApiModelProperty("当前分页")
    private long currPage  = 0;
    
    /** 分页大小 */
    @ApiModelProperty("分页大小")
    private long pageSize  = 0;
    
    /** 操作状态码 */
    @NonNull
    @ApiModelProperty("状态码")
    private Integer code = StatusEnum.OK.getCode();
    
    /** 操作状态描述 */
    @NonNull
    @ApiModelProperty("状态消息")
    private String message = StatusEnum.OK.getMessage();
    
    /**
     * Final and created once per instance; callers add entries through the map returned by
     * getSummary(), since no setter replaces it.
     */
    @ApiModelProperty("统计")
    private final Map<String, Number> summary = new HashMap<String, Number>(40);
    
    public static <T> PageResult<T> build(){
    	return new PageResult<T>();
    }
    
    public static <T> PageResult<T> buildResult(List<T> rows){
    	return new PageResult<T>().setRows(rows);
    }
    
    public static <T> PageResult<T> buildFailure(@NonNull Result failure){
    	return new PageResult<T>().setCode(failure.getCode()).setMessage(failure.getMessage());
    }

	/**
	 * When rows is null, each call returns a new empty list that is not stored, so adding to it
	 * does not change this page.
	 */
	public List<E> getRows() {
		return rows == null ? new ArrayList<E>() : rows; 
	}
	
	/**
	 * Returns the same content as getRows(); the ordinal places this property early in fastjson's
	 * output.
	 */
	@JSONField(ordinal = 1)
	public List<E> getResult() {
		return rows == null ? new ArrayList<E>() : rows; 
	}
	
	/**
	 * Copies a list of a subtype of E into a new List<E>; the identity map only widens the element
	 * type. A null argument clears rows.
	 */
	@ApiModelProperty(hidden = true)
	public PageResult<E> setBridgeRows(List<? extends E> childList) {
		if(childList == null){
			this.rows = null;
		}else{
			this.rows = childList.stream().map((k) -> { return k; }).collect(Collectors.toList());
		}
		return this;
	}

	public PageResult<E> setTotal(long total) {
		this.total = total;
		return this;
	}

	public PageResult<E> setRows(List<E> rows) {
		this.rows = rows;
		return this;
	}

	public PageResult<E> setTotalPage(long totalPage) {
		this.totalPage = totalPage;
		return this;
	}

	public PageResult<E> setCurrPage(long currPage) {
		this.currPage = currPage;
		return this;
	}

	public PageResult<E> setPageSize(long pageSize) {
		this.pageSize = pageSize;
		return this;
	}
	
	public PageResult<E> setCode(@NonNull Integer code) {
		this.code = code;
		return this;
	}

	public PageResult<E> setMessage(@NonNull String message) {
		this.message = message;
		return this;
	}

	public long getTotal() {
		return total;
	}
	
	public long getTotalPage() {
		return totalPage;
	}

	public long getCurrPage() {
		return currPage;
	}

	public long getPageSize() {
		return pageSize;
	}
	
	@NonNull
	public Integer getCode() {
		return code;
	}

	@NonNull
	public String getMessage() {
		return message;
	}
	
	public Map<String, Number> getSummary() {
		return summary;
	}
	
	@Override
	public String toString() {
		// super.toString() gives Object's class-name-and-hash form.
		return "PageResult(super=" + super.toString() + ", total=" + getTotal() + ", rows=" + getRows() + ", totalPage="
				+ getTotalPage() + ", currPage=" + getCurrPage() + ", pageSize=" + getPageSize() + ", code=" + getCode()
				+ ", message=" + getMessage() + ", summary=" + getSummary() + ")";
	}
    
    
}
