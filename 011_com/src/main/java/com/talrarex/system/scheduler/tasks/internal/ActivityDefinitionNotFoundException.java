/*
 * Checked exception with no message or fields; only its type signals failure.
 */
package com.talrarex.system.scheduler.tasks.internal;

public class ActivityDefinitionNotFoundException extends Exception {}
