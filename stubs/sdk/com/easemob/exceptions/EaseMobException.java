// Replacement for the Easemob chat SDK 2.x exception (the SDK is not on any Maven registry).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
