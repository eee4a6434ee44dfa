// Stand-in for the outside NoSQL storage library (not served by any registry).
package com.colintmiller.simplenosql;

public class NoSQLEntity<T> {
	final String bucket;
	final String id;
	private T data;

	public NoSQLEntity(String bucket, String id) {
		this.bucket = bucket;
		this.id = id;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
