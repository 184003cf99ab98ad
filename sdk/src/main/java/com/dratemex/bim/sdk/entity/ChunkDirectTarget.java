/*
 * Names where one part of a chunked upload goes: its part number, the URL to send it to, a request
 * prefix, the bucket and the storage key. It is a plain serializable bean with no logic.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel("分片文件的存放桶信息")
public class ChunkDirectTarget implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible changes to the
     * class. Without it, Java would compute an id from the shape of the class.
     */
    private static final long serialVersionUID = 1L;

    @ApiModelProperty("分片编号，从1开始")
    private Integer partNumber;

    @ApiModelProperty("分片上传地址")
    private String partUrl;

    @ApiModelProperty("请求前缀")
    private String prefix;

    @ApiModelProperty("桶")
    private String bucket;

    @ApiModelProperty("文件存储键值")
    private String storeKey;

    public Integer getPartNumber() {
        return this.partNumber;
    }

    public String getPartUrl() {
        return this.partUrl;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getStoreKey() {
        return this.storeKey;
    }

    public void setPartNumber(final Integer partNumber) {
        this.partNumber = partNumber;
    }

    public void setPartUrl(final String partUrl) {
        this.partUrl = partUrl;
    }

    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    public void setBucket(final String bucket) {
        this.bucket = bucket;
    }

    public void setStoreKey(final String storeKey) {
        this.storeKey = storeKey;
    }

    /**
     * super.toString() here is Object's, so the text starts with the class name, an @ and a hex
     * hash code. That part differs between objects whose fields are equal.
     */
    public String toString() {
        return "ChunkDirectTarget(super=" + super.toString() + ", partNumber=" + this.getPartNumber() + ", partUrl=" + this.getPartUrl() + ", prefix=" + this.getPrefix() + ", bucket=" + this.getBucket() + ", storeKey=" + this.getStoreKey() + ")";
    }

}
