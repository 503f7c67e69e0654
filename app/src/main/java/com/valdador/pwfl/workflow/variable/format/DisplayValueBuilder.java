package com.valdador.pwfl.workflow.variable.format;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.math.BigDecimal;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The text a read-only view shows for a variable value: amounts with their decimal places, user
 * names as "First Last (login)".
 */
@Component
public class DisplayValueBuilder {

	@Autowired
	private UserService userService;

	public String buildDisplayValue(DataField dataField, Object value) {
		if (value == null) {
			return "";
		}
		if (VariableType.getVariableType(dataField) == VariableType.AMOUNT && value instanceof Number number) {
			return new BigDecimal(number.toString()).setScale(FormatConstants.AMOUNT_DECIMAL_PRECISION,
					BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		return value.toString();
	}

	/**
	 * The first and last name of the user, or the login itself when no such user exists.
	 */
	public String buildUserRealName(String userId) {
		User user = StringUtils.isBlank(userId) ? null : userService.getUser(userId);
		if (user == null) {
			return userId;
		}
		return StringUtils.trim(StringUtils.defaultString(user.getFirstName()) + " "
				+ StringUtils.defaultString(user.getLastName()));
	}

	public String buildUsernameExtype(Object value) {
		String userName = Objects.toString(value, "");
		if (StringUtils.isBlank(userName)) {
			return userName;
		}
		return buildUserRealName(userName) + " (" + userName + ")";
	}

}
