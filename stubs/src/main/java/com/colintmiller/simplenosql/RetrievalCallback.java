// Stand-in for the outside NoSQL storage library (not served by any registry).
package com.colintmiller.simplenosql;

import java.util.List;

public interface RetrievalCallback<T> {
	void retrievedResults(List<NoSQLEntity<T>> results);
}
