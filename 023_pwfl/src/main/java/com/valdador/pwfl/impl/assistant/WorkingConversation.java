package com.valdador.pwfl.impl.assistant;

import java.util.List;
import java.util.Map;

/**
 * Holds the messages an agent run works on. For the main agent {@code committedThread} is the
 * conversation thread stored on state, and {@code input} is the working copy the MODEL sees; messages
 * appended to {@code input} after {@code historyBoundary} are the ones added by this run and are
 * promoted to the stored thread in exactly one place, {@link #commitNewMessages()}. For a sub-agent
 * the same object simply carries its throwaway message list: there is nothing to commit.
 */
public record WorkingConversation(List<Map<String, Object>> committedThread, List<Map<String, Object>> input,
                                  int historyBoundary) {

    /**
     * Promotes what this run added (appended after {@link #historyBoundary}) to the persistent
     * conversation thread on state. No-op for sub-agents, which have no persistent thread.
     */
    public void commitNewMessages() {

        if(committedThread == null) {
            return;
        }

        // A boundary at or past the end means the run appended nothing. The check also keeps
        // subList from throwing when the boundary exceeds the size.
        if(historyBoundary >= input.size()) {
            return;
        }

        // Copies the elements of the subList view into the thread. A second call appends the same
        // messages again.
        committedThread.addAll(input.subList(historyBoundary, input.size()));

    }

}
