/*
 * Unchecked exception, message optional; the tests expect it when the token service rejects the
 * secret.
 */
package com.oblero.sharepoint.exception;

public class PermissionDeniedException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public PermissionDeniedException() {
		super();
	}
	
	public PermissionDeniedException(String message) {
		super(message);
	}
	
}
