/*
 * Holds one entry of the exchange configuration: the sheet to read, its column-to-property
 * mappings, and the source and target entity descriptions. Its constraint messages surface through
 * validateExchange, which the tests show gathers violations from this bean, its property maps,
 * their value maps and the target side into one BusinessException message.
 */
package com.melnelor.dasc.exchange;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * One entry of the exchange configuration: how the rows of one sheet become target entities.
 */
public class ExchangeConfig {
	@NotBlank(message = "sheetName不能为空")
	private String sheetName;

	/**
	 * NotEmpty rejects both a null list and an empty one.
	 */
	@NotEmpty(message = "propertyMaps不能为空")
	private List<PropertyMapMeta> propertyMaps;

	@NotNull(message = "source不能为空")
	private EntityMeta source;

	@NotNull(message = "target不能为空")
	private EntityMeta target;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public List<PropertyMapMeta> getPropertyMaps() {
		return propertyMaps;
	}

	public void setPropertyMaps(List<PropertyMapMeta> propertyMaps) {
		this.propertyMaps = propertyMaps;
	}

	public EntityMeta getSource() {
		return source;
	}

	public void setSource(EntityMeta source) {
		this.source = source;
	}

	public EntityMeta getTarget() {
		return target;
	}

	public void setTarget(EntityMeta target) {
		this.target = target;
	}
}
