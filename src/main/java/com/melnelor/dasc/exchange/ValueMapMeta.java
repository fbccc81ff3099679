package com.melnelor.dasc.exchange;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * Replaces a cell text (the label) with the value stored in the entity.
 */
public class ValueMapMeta {
	@NotBlank(message = "label不能为空")
	private String label;

	@NotNull(message = "value不能为空")
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
