package com.valdador.pwfl.form.web.result;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer with a page of rows and the number of all rows.
 */
@Getter
@Setter
public class DataSubmitResult<T> extends SubmitResult {

	private List<T> data;
	private long total;

}
