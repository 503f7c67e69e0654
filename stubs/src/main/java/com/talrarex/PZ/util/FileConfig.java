/*
 * Stand-in for com.talrarex.PZ.util.FileConfig of the PZ module (no part of this program, served by no
 * registry), written from its callers (010_com's PzSeeker, PzSeekerOld, PZTools): the module's
 * configuration file; of it the callers read the time the module started ("yyyy-MM-dd HH:mm:ss", the
 * text of its moduleStartTime element), before which records are searched.
 */
package com.talrarex.PZ.util;

public class FileConfig {

	private final String moduleStartTime;

	public FileConfig(String moduleStartTime) {
		this.moduleStartTime = moduleStartTime;
	}

	public String getModuleStartTime() {
		return moduleStartTime;
	}
}
