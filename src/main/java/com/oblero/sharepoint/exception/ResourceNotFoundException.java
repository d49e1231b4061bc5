/*
 * Unchecked exception, message optional; the tests expect it when a requested file does not exist.
 */
package com.oblero.sharepoint.exception;

public class ResourceNotFoundException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public ResourceNotFoundException() {
		super();
	}
	
	public ResourceNotFoundException(String message) {
		super(message);
	}
	
}
