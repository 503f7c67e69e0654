/*
 * Serves the multitenancy/clients REST endpoints, which list, prefill, create, edit, delete and
 * synchronize tenant client entries held by the injected ConfigurationService. Reads turn each
 * Client and its Database into a ClientDto and always swap the password for the placeholder. A
 * single POST endpoint decides by formerId whether to add or change. Adding keeps only values that
 * differ from the configured defaults, while changing overwrites the stored client's fields with
 * every non-null value sent.
 */
package com.valdador.pwfl.tenancy.client;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.config.Database;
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
	 * Sent in place of every stored password. addClient and changeClient treat a password equal
	 * to it as unchanged, so a form that echoes it back never stores it.
	 */
	private static final String PASSWORD_PLACEHOLDER = "123456789";

	@Autowired
	private ConfigurationService cs;

	/* Controller section */

	@ResponseBody
	@RequestMapping(value = "/get", method = RequestMethod.GET)
	public List<ClientDto> getClients() {
		// Two configurations are involved: the one edited through cs and the running one from
		// Configuration.getInstance(), which is used only for the phantom check below.
		Configuration currentSystemConfiguration = Configuration.getInstance();
		List<ClientDto> clients = new ArrayList<ClientDto>();
		for (Client client : cs.getConfiguration().getClients()) {
			ClientDto clientDto = new ClientDto();
			clientDto.setClientId(client.getId());
			clientDto.setName(client.getName());
			clientDto.setDbName(client.getDatabase().getName());
			clientDto.setDbUrl(client.getDatabase().getUrl());
			clientDto.setDbUsername(client.getDatabase().getUsername());
			clientDto.setDbPassword(PASSWORD_PLACEHOLDER);
			clientDto.setUnsynchronized(client.isUnsynchronized());
			// A client that exists in the edited configuration but has no id in the running
			// configuration is flagged as phantom.
			if (!currentSystemConfiguration.isClientExist(client.getId()))
				clientDto.setPhantom(true);
			clients.add(clientDto);
		}
		return clients;
	}

	@ResponseBody
	@RequestMapping(value = "/defaults", method = RequestMethod.GET)
	public ClientDto getDefaults() {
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
	@RequestMapping(value = "/addchange", method = RequestMethod.POST)
	public void addOrChangeClient(@RequestBody ClientDto clientDto) {
		// A null, empty or whitespace-only formerId means a new client. Otherwise formerId names
		// the stored client, and clientId may carry a new id for it.
		if (StringUtils.isBlank(clientDto.getFormerId()))
			addClient(clientDto);
		else
			changeClient(clientDto);
	}

	@ResponseBody
	@RequestMapping(value = "/delete/{clientId}", method = RequestMethod.DELETE)
	public void deleteClient(@PathVariable String clientId) {
		cs.deleteClient(clientId);
	}

	@ResponseBody
	@RequestMapping(value = "/synchronize/{clientId}", method = RequestMethod.POST)
	public void synchronizeClient(@PathVariable String clientId) {
		// An id unknown to the running configuration makes this call do nothing, and no error is
		// returned. Inside the block the local cs shadows the ConfigurationService field.
		if (Configuration.getInstance().isClientExist(clientId)) {
			NewClientSynchronization cs = new NewClientSynchronization(clientId);
			cs.synchronize();
		}
	}

	/* Private section */

	private void addClient(ClientDto clientDto) {
		Client defaults = cs.getConfiguration().getDefaults();
		Client client = new Client();

		// A value equal to the default stays unset on the new Client. For example, a default name
		// "main" sent back unchanged leaves the name null.
		if (!StringUtils.equals(clientDto.getClientId(), defaults.getId()))
			client.setId(clientDto.getClientId());

		if (!StringUtils.equals(clientDto.getName(), defaults.getName()))
			client.setName(clientDto.getName());

		// The database part is built only when at least one of the four database fields was sent.
		if ((clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null || clientDto
				.getDbPassword() != null)) {

			Database db = new Database();

			Database defaultDatabase = defaults.getDatabase();
			boolean addDatabase = false;
			// With no default database, each field is copied as sent, nulls included, and the
			// Database is always attached. Otherwise only non-null values that differ from the
			// default are copied.
			if (defaultDatabase == null
					|| (clientDto.getDbUrl() != null && !StringUtils.equals(clientDto.getDbUrl(),
							defaultDatabase.getUrl()))) {
				db.setUrl(clientDto.getDbUrl());
				addDatabase = true;
			}

			if (defaultDatabase == null
					|| (clientDto.getDbName() != null && !StringUtils.equals(clientDto.getDbName(),
							defaultDatabase.getName()))) {
				db.setName(clientDto.getDbName());
				addDatabase = true;
			}

			if (defaultDatabase == null
					|| (clientDto.getDbUsername() != null && !StringUtils.equals(clientDto.getDbUsername(),
							defaultDatabase.getUsername()))) {
				db.setUsername(clientDto.getDbUsername());
				addDatabase = true;
			}

			// The placeholder is skipped too, so a password echoed back from getClients or
			// getDefaults is never stored.
			if (defaultDatabase == null
					|| (clientDto.getDbPassword() != null
							&& !StringUtils.equals(clientDto.getDbPassword(), PASSWORD_PLACEHOLDER)
							&& !StringUtils.equals(clientDto.getDbPassword(), defaultDatabase.getPassword()))) {
				db.setPassword(clientDto.getDbPassword());
				addDatabase = true;
			}
			// If every sent database value matched the defaults, the client gets no Database at
			// all.
			if (addDatabase)
				client.setDatabase(db);
		}
		// Passes true when the dto reports that the database does not exist yet.
		cs.addClient(client, !clientDto.isDatabaseExists());
	}

	private void changeClient(ClientDto clientDto) {
		// Unlike addClient, nothing is compared with the defaults here: each non-null field
		// replaces the stored value and each null field keeps it.
		Client client = cs.getConfiguration().getClient(clientDto.getFormerId());
		if (clientDto.getClientId() != null)
			client.setId(clientDto.getClientId());

		if (clientDto.getName() != null)
			client.setName(clientDto.getName());

		if ((clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null || clientDto
				.getDbPassword() != null)) {

			// A fresh Database is attached when getRealDatabase returns null, so the setters below
			// have an object to write into.
			if (client.getRealDatabase() == null)
				client.setDatabase(new Database());
			Database db = client.getDatabase();

			if (clientDto.getDbUrl() != null)
				db.setUrl(clientDto.getDbUrl());
			if (clientDto.getDbName() != null)
				db.setName(clientDto.getDbName());
			if (clientDto.getDbUsername() != null)
				db.setUsername(clientDto.getDbUsername());
			// The placeholder means the stored password is kept.
			if (clientDto.getDbPassword() != null && !PASSWORD_PLACEHOLDER.equals(clientDto.getDbPassword()))
				db.setPassword(clientDto.getDbPassword());
		}

		// The former id is passed so the entry can be found even when clientId renamed it.
		cs.changeClient(clientDto.getFormerId(), client);
	}
}
