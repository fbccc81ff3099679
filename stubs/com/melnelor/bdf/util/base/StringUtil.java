// Stand-in for the framework's StringUtil, which cannot be had: only the members this project calls.
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	public static boolean isNotBlank(CharSequence str) {
		return StringUtils.isNotBlank(str);
	}
}
