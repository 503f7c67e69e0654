/*
 * Record pairing successful ids with a map from unsuccessful ids to string lists.
 */
package com.talrarex.system.scheduler.tasks.internal;

import java.util.List;
import java.util.Map;
import java.util.Set;

public record UpdatePackageResult(Set<String> successfulIds, Map<String, List<String>> unsuccessfulIds) {}
