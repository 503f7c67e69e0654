/*
 * Serves the HTTP endpoints under multitenancy/clients that list, add, change and delete tenant
 * clients, read and store the reference database, and start synchronization of one client. Reads
 * copy the service's stored configuration into ClientDto objects, with the real password swapped
 * for a placeholder. Writes go back through the same ConfigurationService. addOrChangeClient
 * chooses between adding and changing by whether a former id was sent. addClient keeps only values
 * that differ from the defaults client, while changeClient edits the stored client in place and
 * skips null fields.
 */
package com.valdador.pwfl.tenancy.client;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.tenancy.config.ReferenceDatabase;
import com.valdador.pwfl.tenancy.synchronization.client.NewClientSynchronization;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("multitenancy/clients")
public class ClientController {

    /**
     * Returned in place of the stored database password by getClients and getDefaults. When
     * addClient or changeClient receives it back, the password counts as not entered.
     */
    private static final String PASSWORD_PLACEHOLDER = "123456789";

    @Autowired
    private ConfigurationService cs;

    @ResponseBody
    @RequestMapping(value = "/get", method = RequestMethod.GET)
    public List<ClientDto> getClients() {
        Configuration currentSystemConfiguration = Configuration.getInstance();
        List<ClientDto> clients = new ArrayList<>();
        for (Client client : cs.getConfiguration().getClients()) {
            ClientDto clientDto = new ClientDto();
            clientDto.setClientId(client.getId());
            clientDto.setName(client.getName());
            clientDto.setDbName(client.getDatabase().getName());
            clientDto.setDbUrl(client.getDatabase().getUrl());
            clientDto.setDbUsername(client.getDatabase().getUsername());
            // The stored password is never put into the response. The placeholder sent in its
            // place is recognised again by addClient and changeClient when the form is posted
            // back.
            clientDto.setDbPassword(PASSWORD_PLACEHOLDER);
            clientDto.setUnsynchronized(client.isUnsynchronized());
            // Clients come from the service's configuration, but existence is checked against
            // Configuration.getInstance(). A client missing from the latter is marked phantom, and
            // phantom is set only in that case.
            if (!currentSystemConfiguration.isClientExist(client.getId())) {
                clientDto.setPhantom(true);
            }
            clients.add(clientDto);
        }
        return clients;
    }

    @ResponseBody
    @RequestMapping(value = "/defaults", method = RequestMethod.GET)
    public ClientDto getDefaults() {
        // The same defaults client is the baseline in addClient, so a form prefilled from this
        // response and posted back unchanged adds no overrides.
        Client defaults = cs.getConfiguration().getDefaults();
        ClientDto clientDto = new ClientDto();
        clientDto.setClientId(defaults.getId());
        clientDto.setName(defaults.getName());
        clientDto.setDbName(defaults.getDatabase().getName());
        clientDto.setDbUrl(defaults.getDatabase().getUrl());
        clientDto.setDbUsername(defaults.getDatabase().getUsername());
        clientDto.setDbPassword(PASSWORD_PLACEHOLDER);
        return clientDto;
    }

    @ResponseBody
    @RequestMapping(value = "/reference", method = RequestMethod.POST)
    public void addReferenceDatabase(@RequestBody ReferenceDatabase referenceDatabase) {
        cs.addReferenceDatabase(referenceDatabase);
    }

    @ResponseBody
    @RequestMapping(value = "/reference", method = RequestMethod.GET)
    public ReferenceDatabase getReferenceDatabase() {
        return cs.getConfiguration().getReferenceDatabase();
    }

    @ResponseBody
    @RequestMapping(value = "/addchange", method = RequestMethod.POST)
    public void addOrChangeClient(@RequestBody ClientDto clientDto) {
        // A blank former id (null, empty or whitespace) means a new client. Otherwise it names the
        // stored client to change, whose own id may be replaced by the posted clientId.
        if (StringUtils.isBlank(clientDto.getFormerId())) {
            addClient(clientDto);
        } else {
            changeClient(clientDto);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/delete/{clientId}", method = RequestMethod.DELETE)
    public void deleteClient(@PathVariable String clientId) {
        cs.deleteClient(clientId);
    }

    @ResponseBody
    @RequestMapping(value = "/synchronize/{clientId}", method = RequestMethod.POST)
    public void synchronizeClient(@PathVariable String clientId) {
        // Ids unknown to the running Configuration are ignored without error, so a phantom client
        // is not synchronized here. The local cs shadows the service field inside this block.
        if (Configuration.getInstance().isClientExist(clientId)) {
            NewClientSynchronization cs = new NewClientSynchronization(clientId);
            cs.synchronize();
        }
    }

    private void addClient(ClientDto clientDto) {
        Client defaults = cs.getConfiguration().getDefaults();
        Client client = new Client();
        // Values equal to the defaults are left unset on the new client. For example, a posted
        // name equal to the defaults' name leaves the client's name unassigned.
        if (!StringUtils.equals(clientDto.getClientId(), defaults.getId())) {
            client.setId(clientDto.getClientId());
        }
        if (!StringUtils.equals(clientDto.getName(), defaults.getName())) {
            client.setName(clientDto.getName());
        }
        // The Database is built only when at least one database field was posted. Otherwise the
        // client gets no Database of its own.
        if (clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null
                || clientDto.getDbPassword() != null) {

            Database db = new Database();
            Database defaultDatabase = defaults.getDatabase();
            boolean addDatabase = false;

            // With no default database, each field is copied even when null. With one, a field is
            // copied only if it was posted and differs from the default value.
            if (defaultDatabase == null || (clientDto.getDbUrl() != null && !StringUtils.equals(clientDto.getDbUrl(), defaultDatabase.getUrl()))) {
                db.setUrl(clientDto.getDbUrl());
                addDatabase = true;
            }

            if (defaultDatabase == null || (clientDto.getDbName() != null && !StringUtils.equals(clientDto.getDbName(), defaultDatabase.getName()))) {
                db.setName(clientDto.getDbName());
                addDatabase = true;
            }

            if (defaultDatabase == null || (clientDto.getDbUsername() != null && !StringUtils.equals(clientDto.getDbUsername(), defaultDatabase.getUsername()))) {
                db.setUsername(clientDto.getDbUsername());
                addDatabase = true;
            }

            // The placeholder counts as not entered, so an echoed placeholder is never stored as a
            // real password.
            if (defaultDatabase == null || (clientDto.getDbPassword() != null
                    && !StringUtils.equals(clientDto.getDbPassword(), PASSWORD_PLACEHOLDER)
                    && !StringUtils.equals(clientDto.getDbPassword(), defaultDatabase.getPassword()))) {
                db.setPassword(clientDto.getDbPassword());
                addDatabase = true;
            }

            // If every posted database value matched the defaults, db is dropped and the client
            // keeps no Database of its own.
            if (addDatabase) {
                client.setDatabase(db);
            }
        }

        // isDatabaseExists is passed negated, so the service receives true when the form says the
        // database does not exist yet. The schema source and source client pass through unchanged.
        cs.addClient(client, !clientDto.isDatabaseExists(), clientDto.getSchemaSource(), clientDto.getSchemaFromClient());
    }

    private void changeClient(ClientDto clientDto) {
        // The stored client is fetched by its former id and mutated directly, and each non-null
        // posted field overwrites its counterpart.
        Client client = cs.getConfiguration().getClient(clientDto.getFormerId());

        if (clientDto.getClientId() != null) {
            client.setId(clientDto.getClientId());
        }
        if (clientDto.getName() != null) {
            client.setName(clientDto.getName());
        }
        if (clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null
                || clientDto.getDbPassword() != null) {

            // getRealDatabase is tested rather than getDatabase. When it is null, an empty
            // Database is set so the writes below have a target.
            if (client.getRealDatabase() == null) {
                client.setDatabase(new Database());
            }

            Database db = client.getDatabase();
            if (clientDto.getDbUrl() != null) {
                db.setUrl(clientDto.getDbUrl());
            }
            if (clientDto.getDbName() != null) {
                db.setName(clientDto.getDbName());
            }
            if (clientDto.getDbUsername() != null) {
                db.setUsername(clientDto.getDbUsername());
            }
            // Posting the placeholder back keeps the stored password.
            if (clientDto.getDbPassword() != null && !PASSWORD_PLACEHOLDER.equals(clientDto.getDbPassword())) {
                db.setPassword(clientDto.getDbPassword());
            }
        }
        // The former id is passed alongside the client because setId above may already have
        // changed the client's id.
        cs.changeClient(clientDto.getFormerId(), client);
    }
}
