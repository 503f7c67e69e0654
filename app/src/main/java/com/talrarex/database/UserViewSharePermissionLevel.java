package com.talrarex.database;

/**
 * What a view's share lets its user or group do with the view: open it, or change it as well.
 */
public enum UserViewSharePermissionLevel {
    PREVIEW,
    EDIT
}
