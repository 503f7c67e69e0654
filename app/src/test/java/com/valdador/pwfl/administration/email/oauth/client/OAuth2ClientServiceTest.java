/*
 * Saves an OAuth 2.0 client and a connection for it through the two Spring services, checking the
 * validation rules along the way. validate(client, existing) rejects a name already taken unless
 * the second argument is the stored client that owns the name. It also rejects a blank name. A
 * connection saved under the client's id is then found by client id and mailbox address, and
 * counted in a page of that client's connections.
 */
package com.valdador.pwfl.administration.email.oauth.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;
import com.valdador.pwfl.administration.email.oauth.connection.OAuth2ConnectionService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.EmptyPropertyException;
import com.valdador.pwfl.util.exception.ServiceException;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * OAuth 2.0 clients and their connections kept on PostgreSQL through the program's services.
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class OAuth2ClientServiceTest {


    private final String suffix = Long.toString(System.nanoTime(), 36);

    @Test
    void clientsAreKnownByUniqueNamesAndConnectionsByTheirAccounts() {
        OAuth2ClientService clients = SpringContext.getBean(OAuth2ClientService.class);
        OAuth2Client client = client("mail-" + suffix);
        // A null second argument treats the client as new, so its name must still be free.
        clients.validate(client, null);
        Long id = clients.save(client);

        // A fresh client with the saved client's name is rejected as a duplicate.
        assertThrows(ServiceException.class, () -> clients.validate(client("mail-" + suffix), null));
        // With the stored client passed as the one being edited, the same name is accepted.
        clients.validate(client("mail-" + suffix), clients.get(id));
        OAuth2Client unnamed = client(" ");
        // A name of a single space counts as empty, so it is rejected with EmptyPropertyException
        // rather than ServiceException.
        assertThrows(EmptyPropertyException.class, () -> clients.validate(unnamed, null));

        OAuth2ConnectionService connections = SpringContext.getBean(OAuth2ConnectionService.class);
        OAuth2Connection connection = new OAuth2Connection();
        connection.setClientId(id);
        connection.setEmail("box-" + suffix + "@example.org");
        connections.save(connection);
        // The e-mail address set on the connection is the name it is looked up by.
        assertEquals(connection.getId(), connections.findByClientIdAndConnectionName(id, "box-" + suffix + "@example.org").orElseThrow().getId());
        // Called with 0 and 10 and a null fourth argument; the total counts only this client's one
        // connection.
        assertEquals(1, connections.getByClientId(id, 0, 10, null).getTotal());
    }

    private static OAuth2Client client(String name) {
        OAuth2Client client = new OAuth2Client();
        client.setName(name);
        // The first declared authentication method, whichever it is, is enough for validation.
        client.setAuthenticationMethod(OAuth2AuthenticationMethod.values()[0]);
        client.setClientId("client");
        client.setAuthorizationUrl("http://localhost/authorize");
        client.setTokenUrl("http://localhost/token");
        return client;
    }
}
