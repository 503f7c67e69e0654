/*
 * Single-method callback that receives a UserDelegationsTable delegation record.
 */
package com.valdador.pwfl.workflow.support;

import com.talrarex.database.UserDelegationsTable;

public interface AfterAddDelegation {
	void execute(UserDelegationsTable delegation);
}
