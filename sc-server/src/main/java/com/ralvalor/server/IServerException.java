/*
 * Unchecked exception for server setup and lifecycle failures. Its static get factories can fill
 * {0}-style placeholders in the message from string arguments.
 */
package com.ralvalor.server;

import java.text.MessageFormat;

public class IServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IServerException(String message) {
		super(message);
	}

	public IServerException(Throwable cause) {
		super(cause);
	}

	public IServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public static IServerException get(String message) {
		return new IServerException(message);
	}

	/**
	 * A plain (String, Throwable) call resolves to this overload rather than the varargs one, so
	 * its message is never formatted.
	 */
	public static IServerException get(String message, Throwable cause) {
		return new IServerException(message, cause);
	}

	public static IServerException get(String message, String... params) {
		return new IServerException(translate(message, params));
	}

	public static IServerException get(String message, Throwable cause, String... params) {
		return new IServerException(translate(message, params), cause);
	}
	
	private static String translate(String message, String... params) {
		// With no arguments the text is returned untouched, so braces and quotes in it need no
		// escaping.
		if (params == null || params.length == 0) {
			return message;
		}
		for (int i = 0; i < params.length; i++) {
			String s = params[i];
			if (s != null && s.length() > 0) {
				params[i] = s;
			}
		}

		// The cast passes the array as the format arguments; for "no {0}" with "x" the result is
		// "no x".
		return MessageFormat.format(message, (Object[]) params);
	}
}
