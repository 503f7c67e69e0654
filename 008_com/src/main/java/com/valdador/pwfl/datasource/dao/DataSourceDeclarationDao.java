/*
 * Applies the generic EditableDao contract to DataSourceDeclaration, with String as second type
 * argument; declares nothing more.
 */
package com.valdador.pwfl.datasource.dao;

import com.valdador.pwfl.support.EditableDao;

public interface DataSourceDeclarationDao extends EditableDao<DataSourceDeclaration, String> {

}
