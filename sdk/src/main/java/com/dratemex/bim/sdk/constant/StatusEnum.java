/*
 * Lists the status codes and messages used across the SDK. 200 means success, 400, 401, 408 and
 * 500 follow HTTP, and 700 to 782 are SDK errors grouped in tens by area: upload, translate, view
 * token, folder, download, empty-argument checks, file list, integrated model and comparison. of
 * finds a constant by its code, and the nested CoverStatus enum carries its own separate numbers
 * from 0 to 6.
 */
package com.dratemex.bim.sdk.constant;

import io.swagger.annotations.ApiModel;

/**
 * 返回状态码枚举类，统一所有异常返回状态码
 */
@ApiModel(value = "返回状态码枚举类")
public enum StatusEnum {
  
  OK(200, "操作成功"),
  
  BAD_REQUEST(400, "错误请求"),
  
  UNAUTHORIZED(401, "验证失败"),
  
  REQUEST_TIMEOUT(408, "请求超时"),
  
  /**
   * Result.exception() checks for exactly this code, 500.
   */
  REQUEST_EXCEPTION(500, "请求"),
  
  FILE_UPLOAD_ERROR(700, "文件上传失败"),
  
  UPLOAD_READY_ERROR(701, "文件分片准备错误"),
  
  FILE_TYPE_ERROR(702, "上传文件名后缀格式不正确,仅支持.rvt,.rfa,.ifc,.dwg,.dxf,.fbx,.obj,.gltf,.glb,.dgn,.zip后缀"),
  
  FILE_NAME_ERROR(703, "解析文件名格式不正确"),
  
  UPLOAD_FILE_ERROR(704, "文件分片上传错误"),
  
  SOURCE_FILE_ERROR(705, "源文件读取失败"),
  
  TEMP_FILE_ERROR(706, "临时文件准备失败"),
  
  UPLOAD_FILE_CONFORM_ERROR(707, "文件分片上传确认失败"),
  
  FILE_PART_ERROR(708, "文件分片异常"),
  
  FILE_TRANSLATE_ERROR(710, "文件转换失败"),
  
  GET_TRANSLATE_STATE_ERROR(711, "获取文件状态失败"),
  
  TRANSLATE_WAIT(712, "文件等待转换"),
  
  GET_VIEW_TOKEN_ERROR(720, "view token获取失败"),
  
  PREVIEW_NOT(721, "文件未转化或转化异常，不能进行预览"),
  
  FOLDER_CREATE_ERROR(730, "创建文件夹失败"),
  
  FOLDER_UPDATE_ERROR(731, "更新文件夹名字失败"),
  
  FOLDER_DELETE_ERROR(732, "删除文件夹名字失败"),
  
  FOLDER_QUERY_ERROR(733, "查询文件夹名字失败"),
  
  OUTPUT_STREAM_NULL(740, "下载的输出文件流为空"),
  
  DOWNLOAD_FILE_ERROR(741, "下载文件失败"),
  
  FILE_NAME_EMPTY_ERROR(750, "文件名不能为空"),
  
  INPUT_STREAM_EMPTY_ERROR(751, "文件流不能为空"),
  
  FILE_ID_EMPTY_ERROR(752, "文件标识不能为空"),
  
  FILE_FOLDER_ID_EMPTY_ERROR(753, "文件夹标识不能为空"),
  
  /**
   * Its message text is the same as FILE_NAME_EMPTY_ERROR's, so the two can only be told apart by
   * code, 754 against 750.
   */
  FILE_FOLDER_NAME_EMPTY_ERROR(754, "文件名不能为空"),
  
  FILE_EMPTY_ERROR(755, "文件不能为空"),
  
  FILE_LIST_EMPTY_ERROR(760, "文件列表为空"),
  
  FILE_DELETE_ERROR(761, "删除文件失败"),
  
  INTEGRATE_PARAM_EMPTY_ERROR(770, "合并模型配置不能为空"),
  
  INTEGRATE_CREATE_ERROR(771, "创建合并模型"),
  
  INTEGRATE_ID_EMPTY_ERROR(772, "合并模型标识不能为空"),
  
  INTEGRATE_DELETE_ERROR(773, "删除合并模型失败"),
  
  INTEGRATE_QUERY_ERROR(774, "查询合并模型失败"),
  
  QUERY_FILE_BY_MODEL_ERROR(775, "基于合并模型，查询文件列表失败"),
  
  QUERY_FILE_BY_FOLDER_ERROR(776, "基于文件夹，查询文件列表失败"),
  
  CONVERT_ID_EMPTY_ERROR(780, "转换文件标识不能为空"),
  
  COMPARE_CREATE_ERROR(781, "创建对比文件失败"),
  
  COMPARE_ID_EMPTY_ERROR(782, "转换文件结果标识不能为空");
  
  /**
   * No two constants share a code, so of() finds at most one match.
   */
  private Integer code;
  private String message;
  
  /**
   * Returns the numeric code as text, for example "200" for OK, so string concatenation and
   * logging show the code rather than the constant name; name() still gives the identifier.
   */
  public String toString() {
    return value();
  }
  
  public String value() {
    return String.valueOf(this.code);
  }
  
  public String text() {
    return this.message;
  }
  
  /**
   * Scans values() in order; a null code or an unknown one such as 999 returns null rather than
   * throwing, so passing of(999) to Result.build yields OK.
   */
  public static StatusEnum of(Integer code) {
    if (code == null) {
      return null;
    }
    for (StatusEnum s : values()) {
      // Uses equals because the codes are boxed Integers; == could fail for values outside the
      // Integer cache, such as 200 or 700.
      if (s.code.equals(code)) {
        return s;
      }
    }
    return null;
  }
  
  public Integer getCode() {
    return this.code;
  }
  
  public String getMessage() {
    return this.message;
  }
  
  StatusEnum(Integer code, String message) {
    this.code = code;
    this.message = message;
  }
  
  /**
   * Independent of the codes above: NULL(0) through CANCEL(6) are read through getStatus, and
   * there is no lookup by number.
   */
  public enum CoverStatus {
    NULL(0),
    NON(1),
    ING(2),
    END(3),
    ERROR(4),
    WAITING(5),
    CANCEL(6);
    
    private Integer status;
    
    public Integer getStatus() {
      return this.status;
    }
    
    CoverStatus(Integer status) {
      this.status = status;
    }
  }
}
