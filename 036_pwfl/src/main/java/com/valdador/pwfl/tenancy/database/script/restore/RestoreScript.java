/*
 * Copies a database onto a target client's database, either from the configured reference database
 * or from another client's database.
 */
package com.valdador.pwfl.tenancy.database.script.restore;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.ReferenceDatabase;

public interface RestoreScript {

	void restoreFromReferenceDb(ReferenceDatabase referenceDatabase, Client targetClient);
	void restoreFromExistingClient(Client sourceClient, Client targetClient);

}
