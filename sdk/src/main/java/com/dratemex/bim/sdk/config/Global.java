/*
 * Holds the relative endpoint paths of the open API in groups: folder create, update, delete and
 * list; file translate, result, view token, upload ready, upload, finish, delete and download;
 * component tree and property queries; integrated-model insert, delete and query, plus file
 * listing by folder or by model; and model comparison. Each path has no leading slash and no host.
 */
package com.dratemex.bim.sdk.config;

public class Global {
  
  public static final String FOLDER_CREATE_URL = "open-api/sdk/api/folder/insert";
  
  public static final String FOLDER_UPDATE_URL = "open-api/sdk/api/folder/update";
  
  public static final String FOLDER_DELETE_URL = "open-api/sdk/api/folder/delete";
  
  public static final String FOLDER_LIST_URL = "open-api/sdk/api/folder/list";
  
  /**
   * The result path ends in file/result, so this constant's name and its path segment differ.
   */
  public static final String TRANSLATE_DO_URL = "open-api/sdk/api/file/translate";
  
  public static final String TRANSLATE_RESULT_URL = "open-api/sdk/api/file/result";
  
  public static final String GET_VIEW_TOKEN_URL = "open-api/sdk/api/file/viewToken";
  
  public static final String UPLOAD_READY_URL = "open-api/sdk/api/file/ready";
  
  public static final String UPLOAD_FILE_URL = "open-api/sdk/api/file/upload";
  
  public static final String UPLOAD_CONFIRM_URL = "open-api/sdk/api/file/finish";
  
  public static final String DELETE_FILE_URL = "open-api/sdk/api/file/delete";
  
  /**
   * The constant says DOWNLOAD, but the path segment is file/down.
   */
  public static final String DOWNLOAD_FILE_URL = "open-api/sdk/api/file/down";
  
  public static final String QUERY_COMPONENT_TREE_URL = "open-api/sdk/api/component/queryTree";
  
  public static final String QUERY_COMPONENT_PROPERTIES_URL = "open-api/sdk/api/component/queryProperties";
  
  public static final String INTEGRATE_INSERT_URL = "open-api/sdk/api/integrate/insert";
  
  public static final String INTEGRATE_DELETE_URL = "open-api/sdk/api/integrate/delete";
  
  public static final String INTEGRATE_QUERY_URL = "open-api/sdk/api/integrate/query";
  
  /**
   * These two file-listing paths sit under the integrate segment, not the file segment.
   */
  public static final String QUERY_FILE_BY_FOLDER_URL = "open-api/sdk/api/integrate/queryFileForFolder";
  
  public static final String QUERY_FILE_BY_MODEL_URL = "open-api/sdk/api/integrate/queryFileForIntegrate";
  
  /**
   * Comparison uses three separate paths: one to create, one for the result and one for the
   * status.
   */
  public static final String COMPARE_CREATE_URL = "open-api/sdk/api/compare/create";
  
  public static final String COMPARE_QUERY_RESULT_URL = "open-api/sdk/api/compare/queryResult";
  
  public static final String COMPARE_QUERY_STATUS_URL = "open-api/sdk/api/compare/queryStatus";
}
