/*
 * Marker subtype of SQLFilter that adds no methods; the simple and group index filters both
 * implement it.
 */
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.sql.SQLFilter;

public interface IndexFilter extends SQLFilter {

}
