package com.melnelor.dasc.exchange;

import java.util.List;

import javax.validation.constraints.NotBlank;

/**
 * Maps one sheet column, found by its header text, to one property of the target entity.
 */
public class PropertyMapMeta {
	@NotBlank(message = "sourceName不能为空")
	private String sourceName;

	@NotBlank(message = "targetName不能为空")
	private String targetName;

	/** Class name of the value, such as java.util.Date. */
	@NotBlank(message = "type不能为空")
	private String type;

	private String dateFormat;

	private List<ValueMapMeta> valueMaps;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public List<ValueMapMeta> getValueMaps() {
		return valueMaps;
	}

	public void setValueMaps(List<ValueMapMeta> valueMaps) {
		this.valueMaps = valueMaps;
	}
}
