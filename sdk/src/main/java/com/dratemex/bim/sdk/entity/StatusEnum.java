/*
 * Pairs each SDK result status with a numeric code and a Chinese message: HTTP-like codes for
 * general outcomes, and 7xx codes for upload, conversion, preview, folder, download and
 * empty-argument failures. Callers turn a code back into a constant with of, while value and
 * toString give the code as text.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @describe 返回状态码 枚举类
 */
@ApiModel(value = "返回状态码枚举类")
@Getter
@AllArgsConstructor
public enum StatusEnum {
    OK(200, "操作成功"),
    BAD_REQUEST(400, "错误请求"),
    UNAUTHORIZED(401, "验证失败"),
    REQUEST_TIMEOUT(408, "请求超时"),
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
    CREATE_FOLDER_ERROR(730, "创建文件夹失败"),
    UPDATE_FOLDER_ERROR(731, "更新文件夹名字失败"),
    DELETE_FOLDER_ERROR(732, "删除文件夹名字失败"),
    QUERY_FOLDER_ERROR(733, "查询文件夹名字失败"),
    OUTPUT_STREAM_NULL(740, "下载的输出文件流为空"),
    DOWNLOAD_FILE_ERROR(741, "下载文件失败"),
    FILE_NAME_EMPTY_ERROR(750, "文件名不能为空"),
    INPUT_STREAM_EMPTY_ERROR(751, "文件流不能为空"),
    FILE_ID_EMPTY_ERROR(752, "文件标识不能为空"),
    FILE_FOLDER_ID_EMPTY_ERROR(753, "文件夹标识不能为空"),
    FILE_FOLDER_NAME_EMPTY_ERROR(754, "文件名不能为空"),
    FILE_EMPTY_ERROR(755, "文件不能为空");

    private Integer code;
    private String message;

    /**
     * Prints the code rather than the constant name, so OK prints as "200".
     */
    @Override
    public String toString() { return value(); }

    public String value() {
        return String.valueOf(code);
    }

    public String text() {
        return message;
    }

    /**
     * Scans every constant in turn. A null code, or one with no constant such as 999, gives null,
     * while 701 gives UPLOAD_READY_ERROR; the codes are all distinct, so at most one constant
     * matches.
     */
    public static StatusEnum of(Integer code) {
        if (null == code) {
            return null;
        }

        for (StatusEnum s : StatusEnum.values()) {
            // Integer.equals compares values, so large codes like 755 match even when they are
            // different boxed objects.
            if (s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }
}
