/*
 * Declares the feature flags the program knows, each tied to the property key that Experimental
 * looks up. Lombok's AllArgsConstructor generates the constructor that sets the key for each
 * constant.
 */
package com.valdador.pwfl.experimental;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum ExperimentalFeature {
    /**
     * Constant names and keys differ, so ELASTIC reads "elasticProcessSearch". The properties file
     * must use the key, not the constant name.
     */
    ELASTIC("elasticProcessSearch"),
    DUMP_THREAD_STATE("dumpThreadState"),
    NEW_DOC_CLASS_VIEW("newDocClassView"),
    NEW_ADVANCED_SEARCH_RESULTS("newAdvancedSearchResults"),
    NEW_MY_VIEWS("newMyViews"),
    NEW_LINKS("newLinks"),
    NEW_ARCHIVE_VIEW("newArchiveView"),
    NEW_DEVICES("newDevices"),
    NEW_DIRECTORIES("newDirectories"),
    NEW_USER_DOCUMENT_VIEWS("newUserDocumentViews"),
    NEW_MAPPINGS("newMappings"),
    EXPORT_TO_ZIP("exportToZip"),
    NEW_USER_ACTIVITIES_VIEW("newUserActivitiesView"),
    NEW_CALENDAR_SHARES("newCalendarShares"),
    NEW_SUBSTITUTIONS("newSubstitutions"),
    NEW_GLOBAL_USER_SETTINGS("newGlobalUserSettings"),
    NEW_USER_INFO("newUserInfo"),
    HIKARI_POOL_IN_SHARK("hikariPoolInShark"),
    NEW_PROCESS_PROTECTIONS("newProcessProtections"),
    MAINTENANCE_MODE("maintenanceMode"),
    DISTRIBUTED_XML_INTERFACE("distributedXmlInterface"),
    DISTRIBUTED_LOCK_MASTER("distributedLockMaster"),
    VIEW_EDIT_PERMISSION("viewEditPermission"),
    EMAIL_CONFIG("emailConfig"),
    APPLICATIONS("applications"),
    OFFICE_365_PREVIEW("office365Preview"),
    GOOGLE_PREVIEW("googlePreview"),
    SHARK_SIMULATION("sharkSimulation"),
    ;

    /**
     * This key is the exact property name that hasFeature looks up. setFeatureValue also accepts
     * it even when the file does not contain it.
     */
    private final String key;

    public String getKey() {
        return key;
    }
}
