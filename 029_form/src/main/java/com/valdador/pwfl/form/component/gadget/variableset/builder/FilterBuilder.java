/*
 * Contract for creating a column Filter that is bound to a data index.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.Filter;

public interface FilterBuilder {

  Filter build(String dataIndex);

}
