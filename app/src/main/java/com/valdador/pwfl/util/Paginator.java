package com.valdador.pwfl.util;

import com.valdador.pwfl.search.CountedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts one page out of a whole list already in memory: from start (0 when null), at most limit
 * items (all the rest when null); the total is the size of the whole list.
 */
public final class Paginator<T> {

	private final List<T> all;

	private Paginator(List<T> all) {
		this.all = all;
	}

	public static <T> Paginator<T> forAll(List<T> all) {
		return new Paginator<>(all);
	}

	/**
	 * The page as a view of the whole list, so it changes with it.
	 */
	public CountedResult<T> viewPageByOffset(Integer start, Integer limit) {
		int from = Math.min(start != null ? Math.max(start, 0) : 0, all.size());
		int to = limit != null ? Math.min(from + Math.max(limit, 0), all.size()) : all.size();
		return new CountedResult<>(all.size(), all.subList(from, to));
	}

	/**
	 * The page as a list of its own.
	 */
	public CountedResult<T> pageByOffset(Integer start, Integer limit) {
		CountedResult<T> view = viewPageByOffset(start, limit);
		return new CountedResult<>(view.getTotal(), new ArrayList<>(view.getData()));
	}
}
