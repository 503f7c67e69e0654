package com.valdador.upgrader;

/**
 * Thrown when an upgrade stops; carries the results of the changes executed before.
 */
public class UpgradeFailedException extends RuntimeException {

    private final transient UpgradeStatus upgradeStatus;

    public UpgradeFailedException(String project, UpgradeStatus upgradeStatus) {
        this(project, upgradeStatus, null);
    }

    public UpgradeFailedException(String project, UpgradeStatus upgradeStatus, Throwable cause) {
        super("Upgrade of project '" + project + "' failed. " + upgradeStatus, cause);
        this.upgradeStatus = upgradeStatus;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }
}
