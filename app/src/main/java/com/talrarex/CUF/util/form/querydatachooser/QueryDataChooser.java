package com.talrarex.CUF.util.form.querydatachooser;

import java.sql.Connection;

/**
 * Gives a data chooser's query the connection of the outside database it names.
 */
public interface QueryDataChooser {

	Connection GetExternalDBConnection(String externalDBConfName);
}
