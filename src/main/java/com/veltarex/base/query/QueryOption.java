/*
 * One alternative of a search: a list of terms plus a back reference to the QueryOperation that
 * produced it.
 */
package com.veltarex.base.query;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a search option in the veltarex system.
 */

public class QueryOption {

	/**
	 * Package-private and set by QueryOperation.getSearchOptions after the option is created.
	 */
	QueryOperation operation;
	protected List<QueryTerm> terms = new LinkedList<QueryTerm>();

	public QueryOption() {
	}

	public void setSearchTerms(List<QueryTerm> _terms) {
		terms = _terms;
	}

	public void setSearchOperation(QueryOperation _operation) {
		operation = _operation;
	}

	public List<QueryTerm> getTerms() {
		return terms;
	}

	public QueryOperation getSearchOperation() {
		return operation;
	}

}
