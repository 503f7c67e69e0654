/*
 * Contract for looking up users by search text and filter, capped at a maximum result count, and
 * for listing the groups of a user identified by principal name.
 */
package com.valdador.pwfl.workflow.form.documentview.graphapi.users;

import java.util.List;

public interface MicrosoftGraphUsersService {

  List<GraphUserDto> getUsers(String search, String filter, int maxResults);

  List<GraphGroupDto> getUserGroups(String userPrincipalName);
}
