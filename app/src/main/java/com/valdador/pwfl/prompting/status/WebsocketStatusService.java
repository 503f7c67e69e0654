package com.valdador.pwfl.prompting.status;

import com.valdador.pwfl.impl.status.StatusService;

import org.springframework.messaging.simp.SimpMessagingTemplate;

/**
 * Sends the progress of one conversation's process map generation to the clients subscribed to
 * the conversation's topic.
 */
public class WebsocketStatusService implements StatusService {

    public static final String TOPIC = "/topic/llm/";

    private final String chatId;
    private final SimpMessagingTemplate messagingTemplate;

    public WebsocketStatusService(String chatId, SimpMessagingTemplate messagingTemplate) {
        this.chatId = chatId;
        this.messagingTemplate = messagingTemplate;
    }

    @Override
    public void sendStatusUpdate(String message) {
        messagingTemplate.convertAndSend(TOPIC + chatId + "/status", message);
    }
}
