package com.valdador.cuf.search.hibernate;

import lombok.Data;

/** What a HibernateFinder reads: the entities of a type, a page of them (from start, at most limit; none for all). */
@Data
public class HibernateQueryDefinition {

	private Class<?> type;
	private Integer start;
	private Integer limit;
}
