/* Stand-in for org.enhydra.shark.api.client.wfservice.AdminInterface of the workflow engine (outside code that no registry serves), written from the program's callers: the administration services of the stand-in engine. */
package org.enhydra.shark.api.client.wfservice;

public class AdminInterface {

	public AdminMisc getAdminMisc() {
		return new AdminMisc();
	}

	public ExecutionAdministration getExecutionAdministration() {
		return new ExecutionAdministration();
	}

	public PackageAdministration getPackageAdministration() {
		return new PackageAdministration();
	}

	public UserGroupAdministration getUserGroupAdministration() {
		return new UserGroupAdministration();
	}

	public DeadlineAdministration getDeadlineAdministration() {
		return new DeadlineAdministration();
	}
}
