/*
 * Binds each of the two constants to a fixed relative change-file path, set once by the
 * constructor and read back through getChangeFilePath.
 */
package com.valdador.pwfl.upgrade;

public enum SystemUpgraderType {
    PRE_INITIALIZE("changes/pre_initialize/pre_initialize_changes.xml"),
    POST_INITIALIZE("changes/post_initialize/post_initialize_changes.xml");

    private final String changeFilePath;

    SystemUpgraderType(String changeFilePath) {
        this.changeFilePath = changeFilePath;
    }

    public String getChangeFilePath() {
        return changeFilePath;
    }
}
