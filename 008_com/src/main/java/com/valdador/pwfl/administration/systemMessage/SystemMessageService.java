/*
 * Service contract for system messages. It covers a paged, sorted and query-filtered listing with
 * a total count, per-user retrieval as DTOs filtered by the afterLogin flag, validation,
 * type-dependent sanitizing of text, and update of an existing message by id.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.support.EditableService;

import java.util.List;

public interface SystemMessageService extends EditableService<SystemMessage, Long> {

    CountedResult<SystemMessage> getSystemMessages (Integer start,Integer limit, String query, SortDirection sortDirection);

    List<SystemMessageDto> getNewSystemMessagesForUser (String loggedUser, boolean afterLogin);

    @Override
    SystemMessage get(Long id);

    String sanitizeMessage(String message, SystemMessageType messageType);

    void validate(SystemMessage systemMessage);

    SystemMessage updateSystemMessage (Long id, SystemMessage systemMessage);

}
