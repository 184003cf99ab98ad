/*
 * Carries the options for converting one file, identified by fileId, into a 3D model plus optional
 * drawings and schedules, with every option held as a string code such as "0" or "1". Instances
 * come either from the no-argument constructor, which keeps the field defaults declared here, or
 * from the nested builder, whose build() passes its own fields to the all-argument constructor.
 * Setters and getters store and return values as given.
 */
package com.dratemex.bim.sdk.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "转化参数")
public class OfflineInfo {
    /**
     * 文件标识
     */
    @ApiModelProperty(value = "文件标识")
    private Long fileId;
    /**
     * 3d模型是否着色 0 否 1 是 默认 1
     */
    @ApiModelProperty(value = "3d模型是否着色 0 否 1 是 默认 1")
    private String iscolor = "1";
    /**
     * 3d模型精度 【0-15】 默认6
     */
    @ApiModelProperty(value = "3d模型精度 【0-15】 默认6")
    private String level = "6";
    /**
     * 是否开启压缩 0 否 1 是 默认 1
     */
    @ApiModelProperty(value = "是否开启压缩 0 否 1 是 默认 1")
    public String enablecompress = "1";
    /**
     * 模型压缩等级 范围 0，10 默认 越大 压缩 越彻底
     */
    @ApiModelProperty(value = "模型压缩等级 范围 0，10 默认 越大 压缩 越彻底")
    private String compresslevel = "7";
    /**
     * 3d模型需要导出的视图名称 默认{3D}或{三维}
     */
    @ApiModelProperty(value = "3d模型需要导出的视图名称 默认{3D}或{三维}")
    private String mainview;
    /**
     * 是否转化模型里面的图纸 0不转化 1转化 默认为0
     */
    @ApiModelProperty(value = "是否转化模型里面的图纸 0不转化 1转化 默认为0")
    private String isexportdxf = "0";
    /**
     * 是否转化模型里面的明细表 0不转化 1转化 默认为0
     */
    @ApiModelProperty(value = "是否转化模型里面的明细表 0不转化 1转化 默认为0")
    private String isexportschedule = "0";


    /**
     * Entry point for the builder: its constructor is package-private, so code outside this
     * package can only reach it through here.
     */
    public static OfflineInfoBuilder builder() {
        return new OfflineInfoBuilder();
    }


    public Long getFileId() {
        return this.fileId;
    }

    public String getIscolor() {
        return this.iscolor;
    }

    public String getLevel() {
        return this.level;
    }

    public String getEnablecompress() {
        return this.enablecompress;
    }

    public String getCompresslevel() {
        return this.compresslevel;
    }

    public String getMainview() {
        return this.mainview;
    }

    public String getIsexportdxf() {
        return this.isexportdxf;
    }

    public String getIsexportschedule() {
        return this.isexportschedule;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public void setIscolor(String iscolor) {
        this.iscolor = iscolor;
    }

    /**
     * Stores the value unchanged, with no range or format check, so a level outside 0–15 is kept
     * as given.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public void setEnablecompress(String enablecompress) {
        this.enablecompress = enablecompress;
    }

    public void setCompresslevel(String compresslevel) {
        this.compresslevel = compresslevel;
    }

    public void setMainview(String mainview) {
        this.mainview = mainview;
    }

    public void setIsexportdxf(String isexportdxf) {
        this.isexportdxf = isexportdxf;
    }

    public void setIsexportschedule(String isexportschedule) {
        this.isexportschedule = isexportschedule;
    }

    /**
     * Assigns every argument as given, nulls included, so each field initializer default is
     * replaced; this is the constructor the builder's build() uses.
     */
    public OfflineInfo(Long fileId, String iscolor, String level, String enablecompress, String compresslevel, String mainview, String isexportdxf, String isexportschedule) {
        this.fileId = fileId;
        this.iscolor = iscolor;
        this.level = level;
        this.enablecompress = enablecompress;
        this.compresslevel = compresslevel;
        this.mainview = mainview;
        this.isexportdxf = isexportdxf;
        this.isexportschedule = isexportschedule;
    }

    /**
     * Leaves the field initializers in effect: iscolor "1", level "6", enablecompress "1",
     * compresslevel "7", isexportdxf and isexportschedule "0", with fileId and mainview null.
     */
    public OfflineInfo() {
    }

    /**
     * Builds the text through the getters, listing the eight fields in declaration order.
     */
    public String toString() {
        return "OfflineInfo(fileId=" + this.getFileId() + ", iscolor=" + this.getIscolor() + ", level=" + this.getLevel() + ", enablecompress=" + this.getEnablecompress() + ", compresslevel=" + this.getCompresslevel() + ", mainview=" + this.getMainview() + ", isexportdxf=" + this.getIsexportdxf() + ", isexportschedule=" + this.getIsexportschedule() + ")";
    }

    /**
     * Collects values one at a time. Each setter returns the same builder so calls chain, and a
     * later call to the same setter overwrites the earlier value.
     */
    public static class OfflineInfoBuilder {
        /**
         * Unlike the outer class's fields, these start null and carry no defaults.
         */
        private Long fileId;
        private String iscolor;
        private String level;
        private String enablecompress;
        private String compresslevel;
        private String mainview;
        private String isexportdxf;
        private String isexportschedule;

        OfflineInfoBuilder() {
        }

        public OfflineInfoBuilder fileId(Long fileId) {
            this.fileId = fileId;
            return this;
        }

        public OfflineInfoBuilder iscolor(String iscolor) {
            this.iscolor = iscolor;
            return this;
        }

        public OfflineInfoBuilder level(String level) {
            this.level = level;
            return this;
        }

        public OfflineInfoBuilder enablecompress(String enablecompress) {
            this.enablecompress = enablecompress;
            return this;
        }

        public OfflineInfoBuilder compresslevel(String compresslevel) {
            this.compresslevel = compresslevel;
            return this;
        }

        public OfflineInfoBuilder mainview(String mainview) {
            this.mainview = mainview;
            return this;
        }

        public OfflineInfoBuilder isexportdxf(String isexportdxf) {
            this.isexportdxf = isexportdxf;
            return this;
        }

        public OfflineInfoBuilder isexportschedule(String isexportschedule) {
            this.isexportschedule = isexportschedule;
            return this;
        }

        /**
         * Passes all eight builder fields to the all-argument constructor, so any option never set
         * stays null in the result instead of taking the outer defaults. For example,
         * builder().fileId(5L).build() yields level null, not "6". Each call makes a new instance,
         * so one builder can produce several.
         */
        public OfflineInfo build() {
            return new OfflineInfo(this.fileId, this.iscolor, this.level, this.enablecompress, this.compresslevel, this.mainview, this.isexportdxf, this.isexportschedule);
        }

        /**
         * Reads the builder's fields directly, showing what build() would currently pass.
         */
        public String toString() {
            return "OfflineInfo.OfflineInfoBuilder(fileId=" + this.fileId + ", iscolor=" + this.iscolor + ", level=" + this.level + ", enablecompress=" + this.enablecompress + ", compresslevel=" + this.compresslevel + ", mainview=" + this.mainview + ", isexportdxf=" + this.isexportdxf + ", isexportschedule=" + this.isexportschedule + ")";
        }
    }
}
