/*
 * Declares the user table's data access: one sorted, paged list of user DTOs, and a total count
 * that uses the same name filters.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.dto.user.UserDto;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;

import java.util.List;

public interface UserTableService {

	List<UserDto> load(String firstName, String lastName, String userName, PagingInfo paging, SortInfo sort);

	long countAll(String firstName, String lastName, String userName);

}
