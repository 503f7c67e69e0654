/*
 * Redirects a task's receivers to their in-company substitutes and records the result. The entry
 * point reads a ';'-separated login list from the context field named at construction. Each login
 * is followed through its substitute chain into a pair: the final substitute (or "") and the
 * original login. The receivers are then written back into that field, and the sole receiver's
 * full name is also written when only one login was given. substitutionsInfo collects a display
 * text per login, which feeds the "zastepstwa_lista" context entry and an admin comment on the
 * activity. Originals whose task was redirected are emailed a notification.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.cuf.automatictask.mail.SendMailSender;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.company.UserCompanyService;
import com.valdador.pwfl.client.faktury.tools.EmailTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ClientSubstitution {

    private String processId;
    private String activityId;
    private String userNameFieldId;
    private String userFullNameId;
    private String companySymbol;
    /**
     * Maps each requested login to its display text: the uppercased full name, wrapped as "SUB
     * (wz. PREVIOUS)" for each substitute step. It is filled in getUserIdsListOfMaps and is never
     * cleared, so its entries stay for the life of the instance.
     */
    private Map<String, String> substitutionsInfo;
    /**
     * Keys of each per-login map: index 0 holds the final substitute login ("" if none), index 1
     * the original login.
     */
    private String[] abstractColumnIds = { "substitution", "substitututed" };
    /** Logins already passed while following the substitute chain of the current receiver. */
    private Set<String> chainVisited = new HashSet<String>();

    private Logger log = Logger.getLogger(ClientSubstitution.class);

    public ClientSubstitution(
	    String processId,
	    String activityId,
	    String userNameFieldId,
	    String userFullNameId,
	    String companySymbol) {
	
	this.processId = processId;
	this.activityId = activityId;
	this.userNameFieldId = userNameFieldId;
	this.userFullNameId = userFullNameId;
	this.companySymbol = companySymbol;
	this.substitutionsInfo = new HashMap<>();
    }

    public void setSubstitutionsInContext(Map<String, Object> context) {
	log.debug("***  ClientSubstitution  ***");
	setOneSubstitutionInContext(context, userNameFieldId, userFullNameId);
    }

    @SuppressWarnings("unchecked")
    private void setOneSubstitutionInContext(Map<String, Object> context, String idUserName, String idFullName) {
	log.debug("idUserName: " + idUserName);
	// The cast assumes the field holds a String; a missing, empty or whitespace-only value makes
	// the method do nothing, leaving the context untouched.
	String sUserIds = (String) context.get(idUserName);
	log.debug("sUserIds: " + sUserIds);
	if (!StringUtils.isBlank(sUserIds)) {
	    // Empty segments, as in "a;;b", are skipped later in getUserIdsListOfMaps.
	    String[] userIds = sUserIds.split(";");
	    List<Map<String, String>> userIdsListOfMaps = getUserIdsListOfMaps(userIds, abstractColumnIds);
	    log.debug("userIdsListOfMaps:" + userIdsListOfMaps);
	    List<String> allReceivers = getAllReceivers(userIdsListOfMaps, abstractColumnIds);
	    
	    String mpmFormat = ClientParserTools.convertToMPMList(allReceivers);
	    log.debug("mpmFormat: " + mpmFormat);
	    
	    // Overwrites the original login list with the receivers, each login replaced by its final
	    // substitute where one exists.
	    context.put(idUserName, mpmFormat);
	    
	    // The full name is written only when exactly one non-empty login was given; with several
	    // receivers the full-name field keeps its previous value.
	    if (userIdsListOfMaps.size() == 1) {
		String fullName = getOnlyOneUserFullName(userIdsListOfMaps, abstractColumnIds);
		log.debug("fullName: " + fullName);
		context.put(idFullName, fullName);
	    }
	    
	    // This step and the comment step must run after getUserIdsListOfMaps, because that method
	    // fills substitutionsInfo.
	    putSubstitutionsInfoToProcess(context);
	    
	    putSubstitutionsCommentToActivity(context);
	    
	    // mail tylko do przeslanych
	    List<String> mailUsers = getAllMailUserIds(userIdsListOfMaps, abstractColumnIds);
	    log.debug("mailUsers: " + mailUsers);
	    sendNotificationToSubstitutedUsers(mailUsers);
	}
    }

    @SuppressWarnings("unchecked")
    private void putSubstitutionsCommentToActivity(Map<String, Object> context) {
	StringBuffer info = new StringBuffer("");
	int counter = 0;
	// Entries are joined in HashMap key order, so the listed order need not match the order of the
	// input logins.
	Set<String> infoSetKey = substitutionsInfo.keySet();
	for (String key : infoSetKey) {
	    if (counter == 0) {
		info.append("Zadanie zostało przesłane do następujących osób: ");
		info.append(substitutionsInfo.get(key));
	    } else {
		info.append(", " + substitutionsInfo.get(key));
	    }
	    counter++;
	}
	
	// The comment is added only when some entry carries the lowercase " (wz. " marker, that is, at
	// least one login was redirected. Names are uppercased by getFullUserName, and the fixed
	// prefix contains no "wz", so neither can trigger it.
	if(StringUtils.contains(info.toString(), "wz")) {
	    log.debug("Zastepstwa - komentarz: " + info.toString());
	    addCommentToActivity(processId, activityId, info.toString(), "admin");
	}
    }

    @SuppressWarnings("unchecked")
    private void addCommentToActivity(String processId, String activityId, String commentText, String commentUser) {
	CommentService cs = ServiceFactory.getCommentService();
	Comment comment = new Comment();
	comment.setProcessId(processId);
	comment.setActivityId(activityId);
	comment.setUserId(commentUser);
	// The timestamp is the current time in epoch milliseconds; the only caller here passes "admin"
	// as the user.
	comment.setTimestamp(new Date().getTime());
	comment.setComment(commentText);
	cs.createComment(comment);
    }

    private void putSubstitutionsInfoToProcess(Map<String, Object> context) {
	StringBuffer info = new StringBuffer("");
	Set<String> infoSetKey = substitutionsInfo.keySet();
	for (String key : infoSetKey) {
	    // Each entry is wrapped in brackets, e.g. "[B (wz. A)][C]"; with no entries the context
	    // value is the empty string.
	    info.append("[" + substitutionsInfo.get(key) + "]");
	}
	log.debug("Zastepstwa: " + info.toString());
	context.put("zastepstwa_lista", info.toString());
    }

    private void sendNotificationToSubstitutedUsers(List<String> mailUsers) {
	// Attachments and the template are loaded once and reused for every receiver.
	List<WfDocument> listAttachments = EmailTools.getAttachmentsFromProcess(processId);
	// The try encloses the whole loop, so a failed read or send stops mailing to the remaining
	// receivers, and the error is only logged.
	try {
	    SendMailSender mailSender = SendMailSender.getInstance();
	    String content = EmailTools.getEmailTemplateFromFile(processId, "Powiadomienie o nowym zadaniu");

	    for (String receiverLogin : mailUsers) {
		if (!StringUtils.isBlank(receiverLogin)) {
		    // Receivers without an email address are skipped silently, and so is every receiver
		    // when the template is blank.
		    String receiverEmial = EmailTools.getUserEmailByLogin(receiverLogin);
		    if (!StringUtils.isBlank(receiverEmial) && !StringUtils.isBlank(content)) {
			mailSender.send(receiverEmial, "Powiadomienie o nowym zadaniu", content, listAttachments);
			log.info("Wyslano powiadomienie do " + receiverEmial);
		    }
		}
	    }
	} catch (IOException e) {
	    log.error("Wystąpił problem z odczytem pliku: " + e.getMessage());
	    log.error(e);
	} catch (MessagingException e) {
	    log.error("Wystąpił problem z wysłaniem wiadomości: " + e.getMessage());
	    log.error(e);
	}
    }

    /**
     * Collects the original logins of entries that got a substitute: [{sub "C", orig "A"}, {sub
     * "", orig "D"}] gives ["A"].
     */
    private List<String> getAllMailUserIds(List<Map<String, String>> userIdsListOfMaps, String[] abstractColumnIds) {
	List<String> mailUserIds = new ArrayList<String>();

	for (Map<String, String> userIdsMap : userIdsListOfMaps) {
	    String substitutionUserId = userIdsMap.get(abstractColumnIds[0]);
	    String substitutedUserId = userIdsMap.get(abstractColumnIds[1]);

	    if (!StringUtils.isEmpty(substitutionUserId)) {
		mailUserIds.add(substitutedUserId);
	    }
	}
	return mailUserIds;
    }

    /**
     * Yields one receiver per entry in input order: the final substitute, otherwise the original.
     * The same example gives ["C", "D"].
     */
    private List<String> getAllReceivers(List<Map<String, String>> userIdsListOfMaps, String[] abstractColumnIds) {
	List<String> userIdsList = new ArrayList<String>();
	
	for(Map<String, String> userIdsMap : userIdsListOfMaps) {
	    String substitutionUserId = userIdsMap.get(abstractColumnIds[0]);
	    String substitutedUserId = userIdsMap.get(abstractColumnIds[1]);
	    
	    if(StringUtils.isEmpty(substitutionUserId)) {
		userIdsList.add(substitutedUserId);
		
	    } else {
		userIdsList.add(substitutionUserId);
	    }
	}
	return userIdsList;
    }

    private String getOnlyOneUserFullName(List<Map<String, String>> userIdsListOfMaps, String[] abstractColumnIds) {
	String fullName = "";
	
	String substitution = userIdsListOfMaps.get(0).get(abstractColumnIds[0]);
	String substitututed = userIdsListOfMaps.get(0).get(abstractColumnIds[1]);
	
	// Index 0 is never null here, since getUserSubstitutionInCompany returns either a login or "".
	if(substitution.isEmpty()) {
	    fullName = getFullUserName(substitututed);
	} else {
	    fullName = getFullUserName(substitution);
	}
	
	return fullName;
    }

    private List<Map<String, String>> getUserIdsListOfMaps(String[] userIds, String[] abstractColumnIds) {
	List<Map<String, String>> userIdsListOfMaps = new ArrayList<Map<String, String>>();

	for (int i = 0; i < userIds.length; i++) {
	    String userId = userIds[i];
	    // A repeated login produces a second list entry but shares one substitutionsInfo key,
	    // whose text is rebuilt from the plain name.
	    if (!userId.isEmpty()) {
		// zapamietaj: idUser -> FullName
		substitutionsInfo.put(userId, getFullUserName(userId));
		// The visited set is reset for each requested login and seeded with it, so a chain that
		// leads back to its start stops there.
		chainVisited.clear();
		chainVisited.add(userId);
		String substitutionInCompany = getUserSubstitutionInCompany(userId, userId);
				
		Map<String, String> userIdsMap = new HashMap<String, String>();

		userIdsMap.put(abstractColumnIds[0], substitutionInCompany);
		userIdsMap.put(abstractColumnIds[1], userId);

		userIdsListOfMaps.add(userIdsMap);
	    }
	}

	return userIdsListOfMaps;
    }

    /**
     * Follows the chain using only the first in-company substitute at each level. A→B→C returns C
     * and sets the text to "C (wz. B (wz. A))". Returns "" when A has none. The chain ends only at
     * a user without an in-company substitute or whose substitute is already in the chain.
     */
    private String getUserSubstitutionInCompany(String userId, String mainReceiverId) {
	
	List<String> allSubstitutions = getAllActiveSubstitutions(userId);
	List<String> substitutionByCompany = filterByCompany(allSubstitutions);
	
	// chainVisited.add returns false for a login already seen, which ends cycles. For A→B→A the
	// recursion stops at B, and A's receiver becomes B.
	if(substitutionByCompany.size() > 0 && chainVisited.add(substitutionByCompany.get(0))) {
	    // zapamietaj: idUser -> FullName
	    String subToPut = substitutionsInfo.get(mainReceiverId);
	    substitutionsInfo.put(mainReceiverId, getFullUserName(substitutionByCompany.get(0)) + " (wz. " + subToPut + ")");
	    
	    // The deepest level returns "", so each level passes on the deeper result or, when there
	    // is none, its own substitute.
	    String lastSubstitution = getUserSubstitutionInCompany(substitutionByCompany.get(0), mainReceiverId);
	    if(lastSubstitution.isEmpty()) {
		return substitutionByCompany.get(0);
	    } else {
		return lastSubstitution;
	    }
	} else {
	    return "";
	}
    }

    private List<String> getAllActiveSubstitutions(String userId) {
	List<String> userIds = new ArrayList<>();
	
	SubstitutionService ss = ServiceFactory.getSubstitutionService();
	log.debug("userId: " + userId);
	// Only records whose substituted login equals userId exactly are kept, in the order the
	// service returns them; that order decides which substitute counts as first.
	List<Substitution> substitutions = ss.getSubstitutionsForSubstituted(userId);
	log.debug("substitutions.size(): " + substitutions.size());
	for (Substitution substitution : substitutions) {
	    User substituted = substitution.getSubstituted();
	    log.debug("substituted.getUserName(): " + substituted.getUserName());
	    if (substituted.getUserName().equals(userId)) {
		User user = substitution.getSubstitute();
		userIds.add(user.getUserName());
	    }
	}
	log.debug("userIds: " + userIds);
	return userIds;
    }

    private List<String> filterByCompany(List<String> userIds) {
	List<String> result = new ArrayList<String>();
	
	for(String userId : userIds) {
	    // Membership is checked per login against the companySymbol given at construction, and the
	    // input order is preserved.
	    UserCompanyService ucs = new UserCompanyService(userId);
	    if(ucs.checkUserIsInCompany(companySymbol)) {
		result.add(userId);
	    }
	}
	log.debug("result: " + result);
	return result;
    }

    private String getFullUserName(String userName) {
	UserService us = ServiceFactory.getUserService();
	User user = us.getUser(userName);
	// An unknown login yields "", which then appears as an empty name in the display text.
	if (user != null) {
	    return user.getFullName().toUpperCase();
	} else {
	    return "";
	}
    }
}
