/*
 * Serves a fixed list of users to a data chooser. Each User becomes a map with userName and
 * fullName keys, and ClientDataChooserFormater then applies criteria, paging and formatting to
 * that list. The list is taken once, when the object is built, either from a ClientUserFinder or
 * passed in directly. getDataChooserResult stores the list's length in size, so
 * getDataChooserResultSize reports the count from the latest fetch, and 0 before the first one.
 */
package com.valdador.pwfl.client.userfinder;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientDataChooserUserFinder implements DataChooser {
	private List<User> users;
	private int size = 0;

	private final String USER_NAME_ID = "userName";
	private final String USER_FULL_NAME_ID = "fullName";

	public ClientDataChooserUserFinder(ClientUserFinder clientUserFinder) {
		this.users = clientUserFinder.getFindUsers();
	}

	public ClientDataChooserUserFinder(List<User> users) {
		this.users = users;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> allUsers = getUsersInDcFormat();
		// This is the count of the whole user list before the formatter is applied. It is kept for
		// getDataChooserResultSize.
		size = allUsers.size();
		// fullName is passed for both formatter keys. sOrderProperty, sOrder and mCustomKeys are
		// not used here.
		ClientDataChooserFormater cdcf = new ClientDataChooserFormater(USER_FULL_NAME_ID, USER_FULL_NAME_ID, nStartItem,
				nLimit);
		cdcf.setDCKeyValueFromCriteria(mCriteria);
		return cdcf.formatDataChooserData(allUsers);
	}

	private List<Map<String, String>> getUsersInDcFormat() {
		List<Map<String, String>> result = new ArrayList<>();
		for (User user : users) {
			Map<String, String> record = new HashMap<>();
			record.put(USER_NAME_ID, user.getUserName());
			record.put(USER_FULL_NAME_ID, user.getFullName());
			result.add(record);
		}

		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

}
