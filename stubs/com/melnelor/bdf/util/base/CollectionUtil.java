// Stand-in for the framework's CollectionUtil, which cannot be had: only the members this project calls.
package com.melnelor.bdf.util.base;

import java.util.Collection;

import org.springframework.util.CollectionUtils;

public class CollectionUtil {
	public static boolean isNotEmpty(Collection<?> collection) {
		return !CollectionUtils.isEmpty(collection);
	}
}
