package com.valdador.pwfl.client.util.extension.plannedtasks.emailarchiver.functions;

import lombok.Getter;
import lombok.Setter;

/**
 * The mailbox the e-mail archiver connects to: its server and the user's login and password.
 */
@Getter
@Setter
public class EmailConnectionParameters {

	private String hostName;
	private String userName;
	private String password;
}
