// Stand-in for the outside JSON-RPC client library (not served by any registry).
package com.axier.jsonrpclibrary;

public class JSONRPCParams {
	public enum Versions {
		VERSION_2
	}
}
