/*
 * Names four operations on data: reading, updating, inserting and deleting.
 */
package com.valdador.pwfl.datasource;

public enum DataSourceOperation {
	READ, UPDATE,	INSERT, DELETE
}
