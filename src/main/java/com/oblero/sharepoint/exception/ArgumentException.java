/*
 * Unchecked exception the document service throws for missing or malformed arguments.
 */
package com.oblero.sharepoint.exception;

public class ArgumentException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public ArgumentException() {
		super();
	}
	
	public ArgumentException(String message)
	 {  super(message);
	 }
}
