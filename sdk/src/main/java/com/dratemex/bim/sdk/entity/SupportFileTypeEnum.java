/*
 * Lists the file extensions the SDK accepts for upload and checks a string against them.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @describe 支持文件类型
 */
@ApiModel(value = "返回支持文件类型")
@Getter
@AllArgsConstructor
public enum SupportFileTypeEnum {

    RVT(".rvt"),
    RFA(".rfa"),
    IFC(".ifc"),
    DWG(".dwg"),
    DXF(".dxf"),
    FBX(".fbx"),
    OBJ(".obj"),
    GLTF(".gltf"),
    GLB(".glb"),
    DGN(".dgn"),
    ZIP(".zip")
    ;

    private String type;

    @Override
    public String toString() { return value(); }

    public String value() {
        return type;
    }

    /**
     * Matches whole strings, case-sensitively, so pass only the extension with its dot: ".rvt"
     * gives true, while "a.rvt", ".RVT" and null give false.
     */
    public static boolean contains(String filename) {
        if (null == filename) {
            return false;
        }

        for (SupportFileTypeEnum s : SupportFileTypeEnum.values()) {
            if (s.type.equals(filename)) {
                return true;
            }
        }
        return false;
    }
}
