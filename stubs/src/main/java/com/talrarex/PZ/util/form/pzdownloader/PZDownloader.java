/*
 * Stand-in for com.talrarex.PZ.util.form.pzdownloader.PZDownloader of the PZ module (no part of this
 * program, served by no registry), written from its implementations (010_com's PzSeeker, PzSeekerOld):
 * the extension the module's form asks for the PZ records attached to the process (bAttached) or
 * available to it, one page of them, sorted, filtered by the form's columns and within one group.
 */
package com.talrarex.PZ.util.form.pzdownloader;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.objects.PZResultSet;

import java.util.Map;

public interface PZDownloader {

	PZResultSet getPZ(boolean bAttached, Configuration conf, Map<String, String> processParams, int iOffset, int iLimit, String sortBy,
			String sortDir, String[] filterIdsTab, String[] filterTypesTab, String[] filterFromsTab, String[] filterTosTab,
			String[] attachedKeysTab, String groupValue) throws Exception;
}
