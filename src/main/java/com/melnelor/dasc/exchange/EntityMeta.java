package com.melnelor.dasc.exchange;

import javax.validation.constraints.NotBlank;

/**
 * One side of an exchange: the entity class, and the bean class and method that take it with a
 * parameter of the named class.
 */
public class EntityMeta {
	@NotBlank(message = "name不能为空")
	private String name;

	@NotBlank(message = "exchangeClass不能为空")
	private String exchangeClass;

	@NotBlank(message = "exchangeMethod不能为空")
	private String exchangeMethod;

	@NotBlank(message = "exchangeParameterName不能为空")
	private String exchangeParameterName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExchangeClass() {
		return exchangeClass;
	}

	public void setExchangeClass(String exchangeClass) {
		this.exchangeClass = exchangeClass;
	}

	public String getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(String exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	public String getExchangeParameterName() {
		return exchangeParameterName;
	}

	public void setExchangeParameterName(String exchangeParameterName) {
		this.exchangeParameterName = exchangeParameterName;
	}
}
