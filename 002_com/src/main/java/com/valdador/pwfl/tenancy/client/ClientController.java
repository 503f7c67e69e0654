/*
 * Exposes the tenant list from ConfigurationService as JSON endpoints for listing, adding,
 * changing, deleting and synchronizing clients. Real database passwords are never returned; a
 * fixed placeholder is sent instead, and when that placeholder comes back in a request it is read
 * as "keep the current password". New clients store only the values that differ from the
 * configured defaults, so everything else keeps falling back to the defaults. The listing compares
 * the service's configuration with the static Configuration instance, so Configuration.init must
 * have run before these endpoints are used.
 */
package com.valdador.pwfl.tenancy.client;

import com.valdador.pwfl.tenancy.config.Client;
import com.valdador.pwfl.tenancy.config.Configuration;
import com.valdador.pwfl.tenancy.config.ConfigurationService;
import com.valdador.pwfl.tenancy.config.Database;
import com.valdador.pwfl.tenancy.synchronization.client.NewClientSynchronization;
import com.valdador.pwfl.web.dto.multitenancy.ClientDto;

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
@RequestMapping({ "multitenancy/clients" })
public class ClientController {

	// Sent in place of any stored password and recognised on input as "unchanged"; a real password
	// equal to this value cannot be told apart from it.
	private static final String PASSWORD_PLACEHOLDER = "123456789";

	@Autowired
	private ConfigurationService cs;

	@ResponseBody
	@RequestMapping(value = { "/get" }, method = RequestMethod.GET)
	public List<ClientDto> getClients() {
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

			// A client known to the service but absent from the running static configuration is
			// flagged as phantom, for example one added since startup, because the service's
			// changes are not copied into Configuration.getInstance().
			if (!currentSystemConfiguration.isClientExist(client.getId())) {
				clientDto.setPhantom(true);
			}

			clients.add(clientDto);
		}
		return clients;
	}

	@ResponseBody
	@RequestMapping(value = { "/defaults" }, method = RequestMethod.GET)
	public ClientDto getDefaults() {
		Client defaults = cs.getConfiguration().getDefaults();
		ClientDto clientDto = new ClientDto();
		clientDto.setClientId(defaults.getId());
		clientDto.setName(defaults.getName());
		clientDto.setDbName(defaults.getDatabase().getName());
		clientDto.setDbUrl(defaults.getDatabase().getUrl());
		clientDto.setDbUsername(defaults.getDatabase().getUsername());
		// The placeholder is sent only when the defaults hold a password, so a null here tells the
		// client there is no default password.
		clientDto.setDbPassword(defaults.getDatabase().getPassword() != null ? PASSWORD_PLACEHOLDER : null);
		return clientDto;
	}

	@ResponseBody
	@RequestMapping(value = { "/addchange" }, method = RequestMethod.POST)
	public void addOrChangeClient(@RequestBody ClientDto clientDto) {
		// A blank formerId (null, empty or whitespace) means the request is for a new client;
		// otherwise it names the client being edited.
		if (StringUtils.isBlank(clientDto.getFormerId()))
			addClient(clientDto);
		else
			changeClient(clientDto);
	}

	@ResponseBody
	@RequestMapping(value = { "/delete/{clientId}" }, method = RequestMethod.DELETE)
	public void deleteClient(@PathVariable String clientId) {
		cs.deleteClient(clientId);
	}

	@ResponseBody
	@RequestMapping(value = { "/synchronize/{clientId}" }, method = RequestMethod.POST)
	public void synchronizeClient(@PathVariable String clientId) {
		// Only clients in the running static configuration are synchronized, so a phantom client
		// is silently skipped.
		if (Configuration.getInstance().isClientExist(clientId)) {
			NewClientSynchronization cs = new NewClientSynchronization(clientId);
			cs.synchronize();
		}
	}

	private void addClient(ClientDto clientDto) {
		Client defaults = cs.getConfiguration().getDefaults();
		Client client = new Client();

		// Values equal to the defaults are left unset so the client keeps inheriting them through
		// its getters; for example, a name equal to the default name leaves name null.
		if (!StringUtils.equals(clientDto.getClientId(), defaults.getId())) {
			client.setId(clientDto.getClientId());
		}
		if (!StringUtils.equals(clientDto.getName(), defaults.getName())) {
			client.setName(clientDto.getName());
		}
		if (clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null
				|| clientDto.getDbPassword() != null) {
			Database db = new Database();
			Database defaultDatabase = defaults.getDatabase();
			boolean addDatabase = false;

			if (defaultDatabase == null || (clientDto.getDbUrl() != null
					&& !StringUtils.equals(clientDto.getDbUrl(), defaultDatabase.getUrl()))) {
				db.setUrl(clientDto.getDbUrl());
				addDatabase = true;
			}
			if (defaultDatabase == null || (clientDto.getDbName() != null
					&& !StringUtils.equals(clientDto.getDbName(), defaultDatabase.getName()))) {
				db.setName(clientDto.getDbName());
				addDatabase = true;
			}
			if (defaultDatabase == null || (clientDto.getDbUsername() != null
					&& !StringUtils.equals(clientDto.getDbUsername(), defaultDatabase.getUsername()))) {
				db.setUsername(clientDto.getDbUsername());
				addDatabase = true;
			}
			// The placeholder is dropped only when the defaults hold a password. If the default
			// password is "secret" and "123456789" arrives, nothing is stored and the default is
			// inherited. If the defaults have no password, the same input is stored literally.
			if (defaultDatabase == null || (clientDto.getDbPassword() != null
					&& !StringUtils.equals(clientDto.getDbPassword(), defaultDatabase.getPassword())
					&& !(defaultDatabase.getPassword() != null
							&& PASSWORD_PLACEHOLDER.equals(clientDto.getDbPassword())))) {
				db.setPassword(clientDto.getDbPassword());
				addDatabase = true;
			}
			// With no field differing from the defaults, the client keeps no database element of
			// its own.
			if (addDatabase) {
				client.setDatabase(db);
			}
		}

		// The client's database is created and loaded with the schema only when the request says
		// it does not exist yet.
		cs.addClient(client, !clientDto.isDatabaseExists());
	}

	private void changeClient(ClientDto clientDto) {
		// formerId must name an existing client; getClient returns null otherwise, and the next
		// access fails.
		Client client = cs.getConfiguration().getClient(clientDto.getFormerId());

		if (clientDto.getClientId() != null) {
			client.setId(clientDto.getClientId());
		}
		if (clientDto.getName() != null) {
			client.setName(clientDto.getName());
		}
		if (clientDto.getDbUrl() != null || clientDto.getDbName() != null || clientDto.getDbUsername() != null
				|| clientDto.getDbPassword() != null) {
			// getRealDatabase is checked because getDatabase returns a fresh empty Database when
			// none is stored, and edits to that object would be lost.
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
			// The placeholder means the password was not edited, so the stored one is kept.
			if (clientDto.getDbPassword() != null && !PASSWORD_PLACEHOLDER.equals(clientDto.getDbPassword())) {
				db.setPassword(clientDto.getDbPassword());
			}
		}

		cs.changeClient(clientDto.getFormerId(), client);
	}
}
