package com.valdador.pwfl.workflow.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.form.OrderProcess;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.view.exception.ViewDoesNotExistException;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.search.model.SearchFormModelDto;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The advanced search's query (011_com's SearchQuery) through the search service and its
 * cancellable helper (AdvanceProcessSearchDBHelperImpl) down to the engine's search.
 */
@ExtendWith(StartedTomcat.class)
class SearchQueryTest {

    /** The user's processes are found by a variable's value, the first ones only; a view that does not exist is refused. */
    @Test
    void processesAreFoundByAVariable(Tomcat tomcat) throws Exception {
        String user = "searcher" + System.nanoTime();
        TransactionWrapper.get().doInHibernateTransaction(session -> {
            session.save(new User(user, "secret"));
        });
        Authorization.addRight("System.Workflow.Processes.view.order", user, false);
        long amount = System.nanoTime() % 1_000_000_000L;
        WfProcess first = OrderProcess.start(user);
        first.set_process_context(Map.of("amount", amount));
        WfProcess second = OrderProcess.start(user);
        second.set_process_context(Map.of("amount", amount));
        OrderProcess.start(user).set_process_context(Map.of("amount", amount + 1));

        SearchFormModelDto form = new ObjectMapper().readValue("{\"processVariablesSearchModel\":{\"processDefinitionId\":\"order\","
                + "\"variables\":[{\"id\":\"amount\",\"name\":\"Amount\",\"value\":{\"value\":\"" + amount + "\"}}]}}", SearchFormModelDto.class);
        SearchQuery query = new ProcessSearchQuery(user, SpringContext.getBean(AdvanceVariableFormBuilder.class).buildAdvanceFormVariables(form));

        Set<String> found = query.queryFirst(10).stream().map(AdvanceSearchResult::getProcessId).collect(Collectors.toSet());
        assertEquals(Set.of(first.key(), second.key()), found);
        List<AdvanceSearchResult> firstOnly = query.queryFirst(1);
        assertEquals(first.key(), firstOnly.get(0).getProcessId());
        assertEquals(1, firstOnly.size());
        assertThrows(ViewDoesNotExistException.class, () -> query.queryFirst(10, "999999999"));
    }
}
