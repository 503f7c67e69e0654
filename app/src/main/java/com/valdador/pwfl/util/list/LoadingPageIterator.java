package com.valdador.pwfl.util.list;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Iterates over rows loaded a page at a time, as they are consumed: the loader gets the offset and
 * the page size; a page shorter than the page size (or empty) is the last one.
 */
public class LoadingPageIterator<T> implements Iterator<T> {

	private final BiFunction<Integer, Integer, List<T>> loader;
	private final int pageSize;
	private int offset;
	private List<T> page;
	private int index;
	private boolean lastPage;

	public LoadingPageIterator(BiFunction<Integer, Integer, List<T>> loader, int pageSize) {
		this.loader = loader;
		this.pageSize = pageSize;
	}

	@Override
	public boolean hasNext() {
		if (page != null && index < page.size()) {
			return true;
		}
		if (lastPage) {
			return false;
		}
		page = loader.apply(offset, pageSize);
		index = 0;
		offset += pageSize;
		lastPage = page == null || page.size() < pageSize;
		return page != null && !page.isEmpty();
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return page.get(index++);
	}

	public Stream<T> asStream() {
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED), false);
	}
}
