// Stand-in for the framework's BusinessException, which cannot be had: only the members this project calls.
package com.melnelor.bdf.base.common.exception;

public class BusinessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Puts the args into the placeholders {1}, {2}… of the message, in order.
	 */
	public BusinessException(String message, Object... args) {
		super(format(message, args));
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	static String format(String message, Object... args) {
		for (int i = 0; i < args.length; i++) {
			message = message.replace("{" + (i + 1) + "}", String.valueOf(args[i]));
		}
		return message;
	}
}
