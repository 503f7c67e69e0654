/*
 * Declares conversion of HistoryVariable values into HistoryDto objects, singly or as a whole
 * list.
 */
package com.valdador.pwfl.form.dto.history.builder;

import com.talrarex.util.HistoryVariable;
import com.valdador.pwfl.form.dto.history.HistoryDto;

import java.util.List;

public interface HistoryDtoBuilder {

	List<HistoryDto> build(List<HistoryVariable> variables);

	HistoryDto build(HistoryVariable variable);

}
