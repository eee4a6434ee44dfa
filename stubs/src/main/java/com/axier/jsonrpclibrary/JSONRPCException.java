// Stand-in for the outside JSON-RPC client library (not served by any registry).
package com.axier.jsonrpclibrary;

public class JSONRPCException extends Exception {
	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
