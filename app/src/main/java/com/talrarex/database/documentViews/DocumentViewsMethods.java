package com.talrarex.database.documentViews;

import com.valdador.pwfl.archive.DocumentViewsService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The document views defined for tasks, and the files of an activity that they show.
 */
public final class DocumentViewsMethods {

	private DocumentViewsMethods() {
	}

	/**
	 * The views of the task for this user and for every user.
	 */
	public static List<DocumentViewsTable> getDocumentViewForCurrentTask(String processDefId, String activityDefId,
			String userId) {
		return SpringContext.getBean(DocumentViewsService.class).getDocumentViewForCurrentTask(processDefId, activityDefId, userId);
	}

	/**
	 * For each view shown where the fragment is (the history, else the form), the files of its document class whose
	 * names match its regex, newest first
	 * unless the view says otherwise, at most its amount of them.
	 */
	public static List<WfFileWithDocumentViewInfo> getDocumentsForDocumentView(List<DocumentViewsTable> views,
			List<WfFile> files, ActionUIFragment fragment) {
		List<WfFileWithDocumentViewInfo> result = new ArrayList<>();
		DocumentViewDisplayLocation elsewhere = fragment == ActionUIFragment.HISTORY ? DocumentViewDisplayLocation.SHOW_FORM
				: DocumentViewDisplayLocation.SHOW_HISTORY;
		for (DocumentViewsTable view : views) {
			if (view.getShowOn() == elsewhere) {
				continue;
			}
			Comparator<WfFile> byId = Comparator.comparingLong(WfFile::getId);
			List<WfFile> shown = files.stream()
					.filter(file -> view.getDoc_class_id() == null
							|| view.getDoc_class_id().equals(file.getDocumentClass().getId()))
					.filter(file -> StringUtils.isEmpty(view.getRegex())
							|| Pattern.compile(view.getRegex()).matcher(file.getFileName()).find())
					.sorted(BooleanUtils.isFalse(view.getIs_descending()) ? byId : byId.reversed())
					.limit(view.getAmount() != null && view.getAmount() > 0 ? view.getAmount() : Long.MAX_VALUE)
					.collect(Collectors.toList());
			for (WfFile file : shown) {
				WfFileWithDocumentViewInfo info = new WfFileWithDocumentViewInfo(file, true);
				info.setAllowDisplayByOffice365(BooleanUtils.isTrue(view.getDisplayByOffice365()));
				info.setAllowDisplayByGoogleDocs(BooleanUtils.isTrue(view.getDisplayByGoogleDocs()));
				result.add(info);
			}
		}
		return result;
	}

}
