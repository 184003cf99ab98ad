/*
 * Describes an upload from a stream. The stream and file name are required and checked by Lombok's
 * @NonNull, while size, folder id and guid are optional and set through chainable setters that
 * return this.
 */
package com.dratemex.bim.sdk.client;

import java.io.InputStream;
import java.io.Serializable;

import lombok.NonNull;

public class UploadStream implements Serializable {
  private static final long serialVersionUID = 1L;
  @NonNull
  private final InputStream file;
  @NonNull
  private String fileName;
  private long size;
  private Long folders;
  private String guid;
  
  public UploadStream(@NonNull InputStream file, @NonNull String fileName) {
    // Size stays at -1 until size(long) sets it; because it is a primitive, unlike folders and
    // guid, it can never be null.
    this.size = -1L;
    this.file = file;
    this.fileName = fileName;
  }
  
  @NonNull
  public InputStream file() {
    return this.file;
  }
  
  @NonNull
  public String fileName() {
    return this.fileName;
  }
  
  public long size() {
    return this.size;
  }
  
  public Long folders() {
    return this.folders;
  }
  
  public String guid() {
    return this.guid;
  }
  
  /**
   * The name can be replaced after construction, but a null name still throws
   * NullPointerException.
   */
  public UploadStream fileName(@NonNull String fileName) {
    this.fileName = fileName;
    return this;
  }
  
  public UploadStream size(long size) {
    
    this.size = size;
    return this;
  }
  
  public UploadStream folders(Long folders) {
    
    this.folders = folders;
    return this;
  }
  
  public UploadStream guid(String guid) {
    
    this.guid = guid;
    return this;
  }
}
