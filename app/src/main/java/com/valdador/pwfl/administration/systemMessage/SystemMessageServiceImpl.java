package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the messages shown to users. A banner keeps only simple inline formatting, a window the
 * usual HTML of a text; scripts and the like are removed from both.
 */
@Service
public class SystemMessageServiceImpl extends EditableServiceImpl<SystemMessage, Long, SystemMessageDao> implements SystemMessageService {

	@Autowired
	public SystemMessageServiceImpl(SystemMessageDao dao) {
		this.dao = dao;
	}

	/**
	 * A page of the messages, sorted by the property the administration's list names (its third
	 * parameter, the controller's orderBy), by start date when none is named.
	 */
	@Override
	@Transactional(readOnly = true)
	public CountedResult<SystemMessage> getSystemMessages(Integer start, Integer limit, String query, SortDirection sortDirection) {
		DetachedCriteria dc = DetachedCriteria.forClass(SystemMessage.class);
		return getCountedResult(dc, new Sorter(StringUtils.defaultIfBlank(query, "startDate"), sortDirection == SortDirection.DESC ? SortDirection.DESC : SortDirection.ASC), start, limit);
	}

	/** A new message is checked and its text cleaned for its type before it is stored. */
	@Override
	@Transactional
	public Long save(SystemMessage systemMessage) {
		validate(systemMessage);
		systemMessage.setMessage(sanitizeMessage(systemMessage.getMessage(), systemMessage.getMessageType()));
		return super.save(systemMessage);
	}

	@Override
	@Transactional(readOnly = true)
	public List<SystemMessageDto> getNewSystemMessagesForUser(String loggedUser, boolean afterLogin) {
		return dao.getNewSystemMessagesForUser(loggedUser, afterLogin).stream()
				.map(message -> new SystemMessageDto(message.getId(), message.getMessage(), message.getMessageType()))
				.collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public SystemMessage get(Long id) {
		SystemMessage message = dao.get(id);
		if (message == null) {
			throw new SystemMessageNotFoundException(String.valueOf(id));
		}
		return message;
	}

	@Override
	public String sanitizeMessage(String message, SystemMessageType messageType) {
		return Jsoup.clean(StringUtils.defaultString(message), messageType == SystemMessageType.BANNER ? Safelist.simpleText() : Safelist.relaxed());
	}

	/**
	 * A message needs its text and type; its period, when both ends are given, must not end before
	 * it starts.
	 */
	@Override
	public void validate(SystemMessage systemMessage) {
		if (StringUtils.isBlank(systemMessage.getMessage())) {
			throw new EmptyPropertyException("message", "message");
		}
		if (systemMessage.getMessageType() == null) {
			throw new EmptyPropertyException("messageType", "messageType");
		}
		if (systemMessage.getStartDate() != null && systemMessage.getFinishDate() != null
				&& systemMessage.getFinishDate().before(systemMessage.getStartDate())) {
			throw new ServiceException("finishDate");
		}
	}

	@Override
	@Transactional
	public SystemMessage updateSystemMessage(Long id, SystemMessage systemMessage) {
		validate(systemMessage);
		SystemMessage stored = get(id);
		stored.setMessage(sanitizeMessage(systemMessage.getMessage(), systemMessage.getMessageType()));
		stored.setMessageType(systemMessage.getMessageType());
		stored.setStartDate(systemMessage.getStartDate());
		stored.setFinishDate(systemMessage.getFinishDate());
		stored.setGroups(systemMessage.getGroups());
		stored.setEnabled(systemMessage.isEnabled());
		stored.setAfterLogin(systemMessage.isAfterLogin());
		return stored;
	}
}
