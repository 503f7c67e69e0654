/*
 * Stand-in for MvxAPI.MvxSockJ, the connection to the Movex/M3 ERP server (outside code that no
 * registry serves; the ERP server can't be had). Written from the program's callers, it is a plain
 * stand-in for that server on this machine: it connects only to an address of this machine (the
 * MVXAPI_IP setting points here), and answers each transaction that mvxAccess sends with its own
 * fields as its output.
 */
package MvxAPI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.LinkedHashMap;
import java.util.Map;

public class MvxSockJ {

	/** Trim the blanks of field values. */
	public boolean TRIM;

	private boolean connected;
	private String lastError = "";
	private final Map<String, String> fields = new LinkedHashMap<>();
	private Map<String, String> reply = new LinkedHashMap<>();

	public String mvxVersion() {
		return "MvxSockJ stand-in 1.0";
	}

	/** 0 when connected; 7 when the address is not this machine, with the reason in mvxGetLastError. */
	public int mvxConnect(String host, int port, String user, String password, String program, String key) {
		try {
			InetAddress address = InetAddress.getByName(host);
			if (!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) == null) {
				lastError = "The ERP stand-in runs on this machine only, not at " + host + ":" + port;
				return 7;
			}
		} catch (Exception ex) {
			lastError = "Unknown host " + host + ": " + ex.getMessage();
			return 7;
		}
		if (user == null || user.isEmpty() || program == null || program.isEmpty()) {
			lastError = "User and program are required";
			return 7;
		}
		connected = true;
		lastError = "";
		return 0;
	}

	public String mvxGetLastError() {
		return lastError;
	}

	public void mvxClearFields() {
		fields.clear();
	}

	public void mvxSetField(String name, String value) {
		fields.put(name, value == null ? "" : (TRIM ? value.trim() : value));
	}

	/** Sends the transaction with the fields set; 0 when the stand-in server took it. */
	public int mvxAccess(String transaction) {
		if (!connected) {
			lastError = "Not connected";
			return 8;
		}
		Map<String, String> record = new LinkedHashMap<>();
		record.put("TRANSACTION", transaction);
		record.putAll(fields);
		reply = record;
		lastError = "";
		return 0;
	}

	/** The stand-in answers one record per transaction: there is never more. */
	public boolean mvxMore() {
		return false;
	}

	public String mvxGetField(String name) {
		String value = reply.getOrDefault(name, "");
		return TRIM ? value.trim() : value;
	}

	public int mvxClose() {
		if (!connected) {
			return 1;
		}
		connected = false;
		return 0;
	}
}
