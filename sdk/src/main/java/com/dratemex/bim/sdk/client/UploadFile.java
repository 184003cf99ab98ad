/*
 * Describes a local file to upload; the file is fixed at construction, and an optional folder id
 * and guid are set through chainable setters that return this.
 */
package com.dratemex.bim.sdk.client;

import java.io.File;
import java.io.Serializable;

import lombok.NonNull;

public class UploadFile implements Serializable {
  private static final long serialVersionUID = 1L;
  
  @NonNull
  private final File file;
  
  private Long folders;
  
  private String guid;
  
  @NonNull
  public File file() {
    return this.file;
  }
  
  public Long folders() {
    return this.folders;
  }
  
  public String guid() {
    return this.guid;
  }
  
  public UploadFile folders(Long folders) {
    
    this.folders = folders;
    return this;
  }
  
  public UploadFile guid(String guid) {
    
    this.guid = guid;
    return this;
  }
  
  public UploadFile(@NonNull File file) {
    this.file = file;
  }
}
