/*
 * Unchecked exception that can be built with or without a message.
 */
package com.oblero.sharepoint.exception;

public class InvalidKeyException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public InvalidKeyException() {
		super();
	}
	
	public InvalidKeyException(String msg) {
		super(msg);
	}
	
}
