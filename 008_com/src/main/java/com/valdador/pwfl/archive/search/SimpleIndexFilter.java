/*
 * Builds a single-column SQL filter whose column name comes from a numeric id: non-negative ids
 * name a generated index column, and negative ids pick one of four fixed base columns.
 */
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;

public class SimpleIndexFilter extends SimpleSQLFilter implements IndexFilter {

	private static final String INDEX_COLUMN_PREFIX = "idx000";

    private static final String[] baseColumnNames = {"idx.fileid", "idx.id", "idx.expiretion_date", "idx.expired"};
    
    /**
     * Negative ids for the base columns; each id maps to baseColumnNames[-id - 1].
     */
    public static final Long FILEID_COLUMN = -1L;
    public static final Long DOCUMENTID_COLUMN = -2L;
    public static final Long EXPIRATION_DATE_COLUMN = -3L;
    public static final Long EXPIRED_COLUMN = -4L;
    
    public SimpleIndexFilter(Long indexId, Object value) {
        super(buildColumn(indexId), value);
    }

    public SimpleIndexFilter(Long indexId, Object value, FilterOperator operator) {
        this(indexId, value);
        setOperator(operator);
    }
    
	private static String buildColumn(Long indexId) {
		if (indexId >= 0) {
			return INDEX_COLUMN_PREFIX + indexId;
		} else {
			// For example, -1 gives colIdx 0 (idx.fileid), -4 gives 3 (idx.expired), and 7 takes
			// the other branch and gives idx0007. An id below -4 throws
			// ArrayIndexOutOfBoundsException, and a null id throws NullPointerException when it is
			// unboxed.
			int colIdx = (int)(indexId * -1) - 1;
			return baseColumnNames[colIdx];
		}
	}
	
}
