package com.valdador.pwfl.util;

import com.valdador.pwfl.workflow.activity.ActivityState;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

/**
 * The engine's administration and connections as a user, and the engine's settings.
 */
public final class SharkUtils {

	private SharkUtils() {
	}

	/** The program's administration of the engine; NotConnected where the engine is not connected. */
	public static ExecutionAdministration getExecutionAdministration() throws NotConnected {
		return Shark.getInstance().getAdminInterface().getExecutionAdministration();
	}

	/** An administration of the engine connected as the user. */
	public static ExecutionAdministration createExecutionAdministration(String userName) throws BaseException, ConnectFailed {
		ExecutionAdministration administration = Shark.getInstance().getAdminInterface().getExecutionAdministration();
		administration.connect(userName, "", "", "");
		return administration;
	}

	/** A connection to the engine as the user. */
	public static SharkConnection createSharkConnection(String userName) throws BaseException, ConnectFailed {
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(userName, "", "", "");
		return connection;
	}

	/** A true/false setting of the engine, the default when it is not set. */
	public static Boolean getSharkBooleanParam(String key, boolean defaultValue) {
		String value = Shark.getInstance().getProperties().getProperty(key);
		return value == null || value.isBlank() ? defaultValue : Boolean.valueOf(value.trim());
	}

	public static String getSharkIdColumn() {
		return Shark.getInstance().getProperties().getProperty("DatabaseManager.ObjectIdColumnName", "oid");
	}

	public static String getSharkVersionColumn() {
		return Shark.getInstance().getProperties().getProperty("DatabaseManager.VersionColumnName", "version");
	}

	/** The engine's text of an activity state; any other state is refused. */
	public static String getSharkState(ActivityState state) {
		if (state == null || state == ActivityState.PROCESSING) {
			throw new IllegalArgumentException("Nie obsługiwany stan: " + state);
		}
		return state.getStateText();
	}
}
