package com.valdador.pwfl.datasource;

import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.hibernate.HibernateFilter;

import java.util.List;

/**
 * Stores DataSourceDeclaration records and resolves a DataSourceInstance by name.
 */
public interface DataSourceService {

	DataSourceInstance getDataSource(String name);

	void addDeclaration(DataSourceDeclaration declaration);

	void updateDeclaration(DataSourceDeclaration declaration);

	void removeDeclaration(DataSourceDeclaration declaration);

	DataSourceDeclaration getDeclaration(String id);

	List<DataSourceDeclaration> getDeclarations();

	List<DataSourceDeclaration> getDeclarations(String type);

	CountedResult<DataSourceDeclaration> getDeclarations(Pagination pagination);

	/**
	 * Same as the paged overload, but narrowed by a Hibernate filter.
	 */
	CountedResult<DataSourceDeclaration> getDeclarations(HibernateFilter filter, Pagination pagination);

	/**
	 * The values of one output parameter of a declared data source, for a chooser that offers
	 * those matching the value typed so far.
	 */
	List<String> getChooserValues(String id, String outputParameter, String value);

}
