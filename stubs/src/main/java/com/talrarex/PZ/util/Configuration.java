/*
 * Stand-in for com.talrarex.PZ.util.Configuration of the PZ module (no part of this program, served by no
 * registry), written from its callers (010_com's PzSeeker, PzSeekerOld): one search configuration of the
 * module, where the PZ records are (location: "type" docclass and the class's "name"), its criteria (each
 * a map of "attached", "type", "mapping", "value", "allowEmpty"), the indexes shown in the results and the
 * default grouping of attached and not attached records.
 */
package com.talrarex.PZ.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Configuration {

	private Map<String, String> location = new HashMap<>();
	private List<Map<String, String>> searchCriteria = new ArrayList<>();
	private List<String> forResults = new ArrayList<>();
	private String groupAttachedBy = "";
	private String groupAttachedDirection = "";
	private String groupNotAttachedBy = "";
	private String groupNotAttachedDirection = "";
}
