package com.valdador.cuf.search.custom;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.List;
import java.util.Map;

/**
 * The rows of a form's search window: one page of the records that the filters keep, in the
 * sorters' order, with their total.
 */
public interface SimpleDataFinder {

	CountedResult<Map<String, Object>> find(List<SimpleFilter> filters, List<Sorter> sorters, Integer start, Integer limit);
}
