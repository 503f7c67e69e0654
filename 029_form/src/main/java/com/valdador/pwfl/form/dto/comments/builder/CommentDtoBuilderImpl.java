/*
 * Turns workflow comments into display DTOs. The list method reverses the input and fetches one
 * Shark transaction and one locale-bound I18Nxpdl. It then drops comments that lack a timestamp,
 * user id or text, and maps the rest through the per-comment build. Activity names come from a
 * live activity lookup first, then from definition ids stored on the comment, and otherwise stay
 * as the raw activity id. Author names fall back to the user id, and dates pass through one shared
 * formatter under a lock.
 */
package com.valdador.pwfl.form.dto.comments.builder;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.form.dto.comments.CommentDto;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.variable.format.DisplayValueBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.xpdl.elements.Package;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("commentDtoBuilder")
@Slf4j
public class CommentDtoBuilderImpl implements CommentDtoBuilder {

	/**
	 * SimpleDateFormat keeps mutable state and this single instance serves every call, so
	 * buildDate formats only while holding its monitor.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Autowired
	private SharkTransactionManager sharkTransactionManager;

	@Autowired
	private DisplayValueBuilder displayValueBuilder;

	@Autowired
	private ActivityFinder activityFinder;

	/**
	 * Collections.reverse works on the caller's list in place, so the caller sees its list
	 * reversed and the DTOs come back in the opposite order of the original input. A null or empty
	 * list yields an empty result.
	 */
	@Override
	@SharkTransactional
	public List<CommentDto> build(List<Comment> comments, String currentActivityId, String user, boolean isFormatComments,
			Locale locale) {
		List<CommentDto> dtos = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(comments)) {
			Collections.reverse(comments);
			// One transaction is reused for every comment's package lookup in this call.
			SharkTransaction sharkTransaction = sharkTransactionManager.getSharkTransaction();
			I18Nxpdl i18n = new I18Nxpdl(locale);
			for (Comment comment : comments) {
				// For example, a comment with a timestamp and user id but whitespace-only text is
				// skipped without producing a DTO.
				if (isValidComment(comment)) 
					dtos.add(build(sharkTransaction, comment, currentActivityId, user, isFormatComments, i18n));
			}
		}
		return dtos;
	}
	
	private boolean isValidComment(Comment comment) {
		return comment.getTimestamp() != null && StringUtils.isNotBlank(comment.getUserId()) && StringUtils.isNotBlank(comment.getComment());
	}

	/**
	 * Maps a single comment. The author argument is compared with the comment's user id only to
	 * decide whether the comment is removable.
	 */
	public CommentDto build(SharkTransaction sharkTransaction, Comment comment, String currentActivityId, String author,
			boolean isFormatComments, I18Nxpdl i18n) {
		CommentDto dto = new CommentDto();
		dto.setActivityId(comment.getActivityId());
		dto.setActivityName(buildActivityName(sharkTransaction, comment, i18n));
		dto.setAuthor(buildRealUserName(comment.getUserId()));
		dto.setAuthorId(comment.getUserId());
		dto.setComment(buildComment(comment, isFormatComments));
		dto.setCommentId(comment.getId());
		dto.setDate(buildDate(comment));
		dto.setRemovable(buildRemovable(comment, currentActivityId, author));
		return dto;
	}

	private String buildActivityName(SharkTransaction sharkTransaction, Comment comment, I18Nxpdl i18n) {
		String processId = comment.getProcessId();
		String activityId = comment.getActivityId();
		String commentProcessDefId = comment.getProcessDefId();
		String commentActivityDefId = comment.getActivityDefId();
		String processDefId;
		String activityDefId;
		Package pack = null;
		
		// A found activity supplies authoritative definition ids through its process definition.
		Optional<Activity> optionalActivity = activityFinder.findActivity(processId, activityId, "process", "processDefinition");
		if (optionalActivity.isPresent()) {
			Activity activity = optionalActivity.get();
			processDefId = activity.getProcess().getProcessDefinition().getProcessDefinitionId();
			activityDefId = activity.getActivityDefinitionId();
		}
		else if (StringUtils.isNotBlank(commentProcessDefId) && StringUtils.isNotBlank(commentActivityDefId)) {
			processDefId = commentProcessDefId;
			activityDefId = commentActivityDefId;
		}
		else
			return activityId;
		
		// The package is looked up by process instance id, and any failure is rethrown as a
		// ServiceException with the cause attached.
		try {
			pack = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTransaction, processId);
		} catch (Exception e) {
			throw new ServiceException("Błąd podczas pobierania pakietu", e);
		}
		// The translation key is built from the package id, the process definition id and the
		// activity definition id, then resolved for the requested locale.
		return i18n.getString(XpdlKey.forPackage(pack.getId()).forProcess(processDefId).forActivity(activityDefId)
				.getKey());
	}

	private String buildRealUserName(String userId) {
		String realUserName = displayValueBuilder.buildUserRealName(userId);
		// A blank real name falls back to the login id, so an unknown user still shows an
		// identifier.
		return StringUtils.isNotBlank(realUserName)	? realUserName : userId;
	}

	private String buildComment(Comment comment, boolean isFormattedComment) {
		// defaultString turns a null result into an empty string, so trim cannot fail on missing
		// text.
		String formattedComment = isFormattedComment ? FormUtils.buildFormattedComment(comment.getComment()) : comment.getComment();
		return StringUtils.defaultString(formattedComment).trim();
	}

	private String buildDate(Comment comment) {
		// Date's long constructor reads the timestamp as milliseconds since the epoch.
		Date date = new Date(comment.getTimestamp());
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}
	
	private boolean buildRemovable(Comment comment, String currentActivityId, String author) {
		// compareTo returning zero means exact string equality, so the comment is removable only
		// from the same activity and by the same user.
		return comment.getActivityId().compareTo(currentActivityId) == 0
				&& comment.getUserId().compareTo(author) == 0;
	}

}
