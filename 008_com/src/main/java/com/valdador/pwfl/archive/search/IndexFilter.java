/*
 * Marker subtype of SQLFilter that adds no methods; GroupIndexFilter uses it as its element type.
 */
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.search.sql.SQLFilter;

public interface IndexFilter extends SQLFilter {
}
