package com.melnelor.dasc.util;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanWrapperImpl;

public class BeanUtil {
	/**
	 * Returns the first element whose named property equals the value, or null when none does.
	 */
	public static Object find(List<?> list, String propertyName, Object value) {
		for (Object bean : list) {
			if (Objects.equals(new BeanWrapperImpl(bean).getPropertyValue(propertyName), value))
				return bean;
		}
		return null;
	}
}
