package com.valdador.pwfl.form;

import java.nio.file.Path;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;

/**
 * The small XPDL package of the tests (/form/order.xpdl, package form_test) and its "order" process.
 */
public final class OrderProcess {

	private OrderProcess() {
	}

	/** Opens the package in the engine. */
	public static void openPackage() throws Exception {
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(Path.of(OrderProcess.class.getResource("/form/order.xpdl").toURI()).toString());
	}

	/** Opens the package and starts an "order" process as the user. */
	public static WfProcess start(String user) throws Exception {
		openPackage();
		SharkConnection connection = Shark.getInstance().getSharkConnection();
		connection.connect(user, "", "", "");
		WfProcess process = connection.createProcess("form_test", "order");
		process.start();
		return process;
	}
}
