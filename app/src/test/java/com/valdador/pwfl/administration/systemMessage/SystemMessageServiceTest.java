/*
 * Creates two groups, a user in one of them, and one enabled window message for each group through
 * SystemMessageService. It then asks for the user's new messages. Only the message for the user's
 * own group comes back, in sanitized form. Once SystemMessageReadHistoryService marks that message
 * read for the user, no new messages remain.
 */
package com.valdador.pwfl.administration.systemMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * System messages kept on PostgreSQL through the program's services: a user gets the enabled
 * messages meant for its groups until it has read them.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class SystemMessageServiceTest {


    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void aUserGetsTheMessagesOfItsGroupsUntilRead() throws Exception {
        UserService users = ServiceFactory.getUserService();
        users.createGroup(new UserGroup("readers-" + suffix));
        users.createGroup(new UserGroup("others-" + suffix));
        users.createUser(new User("reader-" + suffix, "secret"), "readers-" + suffix);
        SystemMessageService messages = SpringContext.getBean(SystemMessageService.class);
        // In message(), the text passes through sanitizeMessage: the bold tag stays and the script
        // element is dropped.
        Long mine = messages.save(message("<b>for readers</b><script>x()</script>", "readers-" + suffix));
        // Sent only to the other group, so the user must never receive it.
        messages.save(message("for others", "others-" + suffix));

        List<SystemMessageDto> fresh = messages.getNewSystemMessagesForUser("reader-" + suffix, false);
        assertEquals(List.of(mine), fresh.stream().map(SystemMessageDto::getId).collect(Collectors.toList()));
        assertEquals("<b>for readers</b>", fresh.get(0).getMessage());

        // markAsRead takes the stored message loaded by get(mine), not just its id.
        SpringContext.getBean(SystemMessageReadHistoryService.class).markAsRead(messages.get(mine), "reader-" + suffix);
        assertEquals(List.of(), messages.getNewSystemMessagesForUser("reader-" + suffix, false));
    }

    private SystemMessage message(String text, String group) {
        SystemMessage message = new SystemMessage();
        message.setMessageType(SystemMessageType.WINDOW);
        // Sanitizing happens here, before save, so the stored text is the cleaned one asserted in
        // the test.
        message.setMessage(SpringContext.getBean(SystemMessageService.class).sanitizeMessage(text, SystemMessageType.WINDOW));
        message.setGroups(List.of(ServiceFactory.getUserService().getGroup(group)));
        message.setEnabled(true);
        return message;
    }
}
