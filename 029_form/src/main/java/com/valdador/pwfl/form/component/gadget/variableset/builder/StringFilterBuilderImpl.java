/*
 * Creates a string column filter for the given data index with selectFirstRecord switched on. Each
 * call returns a new StringFilter through the Filter interface.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.Filter;
import com.valdador.pwfl.form.component.gadget.variableset.StringFilter;
import com.valdador.pwfl.form.stereotype.Builder;

@Builder("stringFilterBuilder")
public class StringFilterBuilderImpl implements FilterBuilder {

  @Override
  public Filter build(String dataIndex) {
    StringFilter filter = new StringFilter();
    filter.setDataIndex(dataIndex);
    filter.setSelectFirstRecord(true);
    return filter;
  }

}
