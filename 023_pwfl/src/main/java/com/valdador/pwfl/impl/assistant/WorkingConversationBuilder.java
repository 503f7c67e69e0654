package com.valdador.pwfl.impl.assistant;

import com.valdador.pwfl.impl.assistant.model.AgentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WorkingConversationBuilder {

    private AgentState state;
    private String userMessage;
    private boolean mainAgent;

    public WorkingConversationBuilder state(AgentState state) {
        this.state = state;
        return this;
    }

    public WorkingConversationBuilder userMessage(String userMessage) {
        this.userMessage = userMessage;
        return this;
    }

    public WorkingConversationBuilder mainAgent(boolean mainAgent) {
        this.mainAgent = mainAgent;
        return this;
    }

    public WorkingConversation build() {

        // The user message is stored as given, including null.
        Map<String, Object> userItem = new HashMap<>();
        userItem.put("role", "user");
        userItem.put("content", userMessage);

        if(mainAgent) {
            // The user message joins the persistent thread right away. The model sees a copy of the whole
            // thread; only messages appended after historyBoundary (past the user message) are what
            // commitNewMessages emits.
            List<Map<String, Object>> conversationMessages = state.getConversationMessages();
            // This mutates the list held by state, so state must be set and
            // getConversationMessages must return the stored, mutable thread.
            conversationMessages.add(userItem);
            // The boundary is taken after the user message is added, so commit does not append it
            // twice. For example, 4 stored messages become 5, so the boundary is 5; if the run
            // grows input to 8, commit adds input[5..8).
            int historyBoundary = conversationMessages.size();
            // Appends made during the run go to this copy and reach the stored thread only through
            // commitNewMessages.
            List<Map<String, Object>> input = new ArrayList<>(conversationMessages);
            return new WorkingConversation(conversationMessages, input, historyBoundary);
        } else {
            // Sub-agents have a throwaway message list instead of the persistent thread.
            List<Map<String, Object>> input = new ArrayList<>();
            input.add(userItem);
            // A null thread makes commitNewMessages a no-op. The boundary of 0 is never used for
            // committing.
            return new WorkingConversation(null, input, 0);
        }

    }

}
