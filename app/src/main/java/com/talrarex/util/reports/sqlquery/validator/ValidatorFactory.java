package com.talrarex.util.reports.sqlquery.validator;

/**
 * The validator of the queries of reports.
 */
public class ValidatorFactory {

	public Validator make() {
		return new Validator();
	}
}
