package com.talrarex.util.delegation;

import java.util.ArrayList;

/**
 * A client's class (the Delegation.CustomClass parameter) that names the users who may substitute
 * a user; null allows every user.
 */
public interface DelegationUsers {

	ArrayList<String> getUsersList(String substitutedUserName);

}
