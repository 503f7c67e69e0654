/*
 * Holds one view's query outcome (counted rows, column definitions and a failure flag with
 * message), forwarding total and data accessors to the wrapped rows object.
 */
package com.valdador.pwfl.workflow.view;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.LocalizedString;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ViewResult {

	private CountedResult<ViewResultRow> rows;
	private List<ViewResultColumn> columns;
	private boolean failure;
	private LocalizedString failureMessage;

	/**
	 * Rows must be set first: these four delegating accessors dereference rows directly, so null
	 * rows throws NullPointerException.
	 */
	public long getTotal() {
		return getRows().getTotal();
	}

	public List<ViewResultRow> getData() {
		return getRows().getData();
	}

	public void setTotal(long total) {
		getRows().setTotal(total);
	}

	public void setData(List<ViewResultRow> data) {
		getRows().setData(data);
	}

}
