package com.valdador.pwfl.tenancy.client;

import lombok.Getter;
import lombok.Setter;

/**
 * A client of the tenancy configuration as the clients' screen shows and sends it: formerId names the
 * client being changed (blank for a new one); a new client's database is made when it does not exist yet,
 * its schema from the source schemaSource names (see SchemaSource), schemaFromClient naming the client
 * whose database is copied.
 */
@Getter
@Setter
public class ClientDto {

    private String formerId;

    private String clientId;

    private String name;

    private String dbName;

    private String dbUrl;

    private String dbUsername;

    private String dbPassword;

    private boolean unsynchronized;

    private boolean phantom;

    private boolean databaseExists;

    private String schemaSource;

    private String schemaFromClient;
}
