/*
 * Describes one file belonging to an integration: the integration id, name, size in bytes, type,
 * file id, coordinate alignment mode, conversion id and main-file flag. Lombok generates the
 * accessors (setters return this for chaining), a builder and both constructors, and Jackson
 * leaves coverLogId out of JSON.
 */
package com.dratemex.bim.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 集成对应的文件
 */
@ApiModel("集成对应的文件")
@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class IntegrateFile implements Serializable {
	
	/**
	 * Java serialization checks this value when reading an instance back, so changing it makes
	 * earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Has no ApiModelProperty description, unlike every other field here.
	 */
	private Long id;
	/**
	 * 集成id
	 */
	@ApiModelProperty(value="集成id")
	private Long integrateId;
	/**
	 * 文件名
	 */
	@ApiModelProperty(value="文件名")
	private String fileName;
	/**
	 * 文件大小
	 */
	@ApiModelProperty(value="文件大小（b）")
	private Long fileSize;
	/**
	 * 文件类型
	 */
	@ApiModelProperty(value="文件类型")
	private String fileType;
	/**
	 * 文件id
	 */
	@ApiModelProperty(value="文件id")
	private Long fileId;
	/**
	 * 模型坐标对齐：0:按照原点对远点 1:按项目基点对项目基点
	 */
	@ApiModelProperty(value="模型坐标对齐：0:按照原点对远点 1:按项目基点对项目基点")
	private Integer modelCoordinateAlign;
	/**
	 * 转化服务转化Id
	 */
	@JsonIgnore
	@ApiModelProperty(value="转化服务转化Id")
	private Long coverLogId;
	/**
	 * 是否为主文件
	 */
	@ApiModelProperty(value="是否为主文件")
	private boolean mainFile;

}
