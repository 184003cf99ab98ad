/*
 * Describes a chunked upload before it starts: whether the file already exists, the upload
 * transaction id, the sizes and chunk count, the per-part targets, and the resulting file id and
 * bucket. It is a plain bean with hand-written getters, setters and toString. No logic ties the
 * fields together, and totalChunk is not derived here from totalSize and chunkSize.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("分片预上传摘要")
public class ChunkBrief{

    @ApiModelProperty("唯一ID")
    private String guid;

    /**
     * Starts as false rather than null, but setExists(null) can still store null. Unboxing that
     * null to boolean would throw a NullPointerException.
     */
    @ApiModelProperty("是否已经存在")
    private Boolean exists = false;

    @ApiModelProperty("分片上传事务ID")
    private String uploadId;

    @ApiModelProperty("文件总大小（字节）")
    private Long totalSize;

    @ApiModelProperty("分片大小（字节）")
    private Long chunkSize;

    @ApiModelProperty("总分片数量")
    private Integer totalChunk;

    @ApiModelProperty("直传路径")
    private List<ChunkDirectTarget> directUrls;

    @ApiModelProperty("文件标识")
    private Long fileId;

    @ApiModelProperty("桶")
    private String bucket;

    public String getGuid() {
        return this.guid;
    }

    public Boolean getExists() {
        return this.exists;
    }

    public String getUploadId() {
        return this.uploadId;
    }

    public Long getTotalSize() {
        return this.totalSize;
    }

    public Long getChunkSize() {
        return this.chunkSize;
    }

    public Integer getTotalChunk() {
        return this.totalChunk;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * object.
     */
    public List<ChunkDirectTarget> getDirectUrls() {
        return this.directUrls;
    }

    public Long getFileId() {
        return this.fileId;
    }

    public String getBucket() {
        return this.bucket;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public void setExists(final Boolean exists) {
        this.exists = exists;
    }

    public void setUploadId(final String uploadId) {
        this.uploadId = uploadId;
    }

    public void setTotalSize(final Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setChunkSize(final Long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setTotalChunk(final Integer totalChunk) {
        this.totalChunk = totalChunk;
    }

    public void setDirectUrls(final List<ChunkDirectTarget> directUrls) {
        this.directUrls = directUrls;
    }

    public void setFileId(final Long fileId) {
        this.fileId = fileId;
    }

    public void setBucket(final String bucket) {
        this.bucket = bucket;
    }

    /**
     * Includes directUrls, so the toString of each ChunkDirectTarget is appended in list form, for
     * example directUrls=[ChunkDirectTarget(...)], or directUrls=null when no list is set.
     */
    public String toString() {
        return "ChunkBrief(guid=" + this.getGuid() + ", exists=" + this.getExists() + ", uploadId=" + this.getUploadId() + ", totalSize=" + this.getTotalSize() + ", chunkSize=" + this.getChunkSize() + ", totalChunk=" + this.getTotalChunk() + ", directUrls=" + this.getDirectUrls() + ", fileId=" + this.getFileId() + ", bucket=" + this.getBucket() + ")";
    }

}
