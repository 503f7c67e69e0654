/*
 * Stores Microsoft Graph API configurations, then checks and connects them. save and update first
 * validate, then clear the default flag of every other stored default before persisting, so only
 * one default is left; findDefaultConfiguration then picks the active default, optionally among
 * given ids. Refresh tokens live in separate records linked by the configuration id:
 * saveRefreshToken writes them and testConnection reads them for delegated permissions. connect
 * runs testConnection and, on success, marks the stored record active, while getOauthUrl builds
 * the authorize address from tenant, client, redirect base and scope.
 */
package com.valdador.pwfl.administration.authentication.microsoftGraphApi;

import com.valdador.pwfl.administration.configuration.SystemPropertiesHelper;
import com.valdador.pwfl.microsoft.graph.MicrosoftGraphRefreshToken;
import com.valdador.pwfl.microsoft.graph.MicrosoftGraphRefreshTokenDao;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Microsoft Graph API configurations (one of them the default) and their refresh tokens.
 * Microsoft's sign-in servers cannot be reached from here: a configuration's test checks what its
 * method needs (the application's client, tenant and secret; for delegated permissions also the
 * refresh token its sign-in left), and the OAuth address is made from the configuration for the
 * browser to open.
 */
@Service
public class MicrosoftGraphApiAuthenticationServiceImpl
		extends EditableServiceImpl<MicrosoftGraphApiAuthentication, String, MicrosoftGraphApiAuthenticationDao>
		implements MicrosoftGraphApiAuthenticationService {

	/**
	 * Base of the authorize address; getOauthUrl appends the encoded tenant id and the v2.0
	 * authorize path to it.
	 */
	private static final String AUTHORITY = "https://login.microsoftonline.com/";
	/**
	 * Used when the configuration's scope is blank; offline_access is the OAuth scope that asks
	 * for a refresh token.
	 */
	private static final String DEFAULT_SCOPE = "offline_access https://graph.microsoft.com/.default";

	/**
	 * Refresh-token records, matched to their configuration on microsoftGraphApiAuthId.
	 */
	@Autowired
	private MicrosoftGraphRefreshTokenDao refreshTokenDao;
	/**
	 * Supplies the base link that the callback path of the redirect address is appended to.
	 */
	@Autowired
	private SystemPropertiesHelper systemPropertiesHelper;

	@Autowired
	public MicrosoftGraphApiAuthenticationServiceImpl(MicrosoftGraphApiAuthenticationDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional
	public String save(MicrosoftGraphApiAuthentication authentication) {
		// Validation comes first: it throws on missing fields and turns a null default flag into
		// false, which keepOneDefault needs because it unboxes that flag.
		validate(authentication);
		// A blank id gets a random UUID, so the new record has its key before other defaults are
		// compared against it and before it is saved.
		if (StringUtils.isBlank(authentication.getId())) {
			authentication.setId(UUID.randomUUID().toString());
		}
		keepOneDefault(authentication);
		return super.save(authentication);
	}

	@Override
	@Transactional
	public void update(MicrosoftGraphApiAuthentication authentication) {
		validate(authentication);
		keepOneDefault(authentication);
		dao.merge(authentication);
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<MicrosoftGraphApiAuthentication> findById(String id) {
		return Optional.ofNullable(dao.get(id));
	}

	@Override
	@Transactional(readOnly = true)
	public List<MicrosoftGraphApiAuthentication> findAll() {
		return dao.getAll();
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<MicrosoftGraphApiAuthentication> findDefaultConfiguration(String... pars) {
		// Only records that are both default and active match; with ids given, the match is
		// narrowed to them, e.g. findDefaultConfiguration("a", "b") finds the active default only
		// if its id is a or b.
		DetachedCriteria dc = DetachedCriteria.forClass(MicrosoftGraphApiAuthentication.class)
				.add(Restrictions.eq("defaultConfiguration", true))
				.add(Restrictions.eq("active", true));
		if (pars.length > 0) {
			dc.add(Restrictions.in("id", (Object[]) pars));
		}
		return Optional.ofNullable(dao.findOne(dc));
	}

	@Override
	@Transactional
	public MicrosoftGraphApiConnectionResult connect(MicrosoftGraphApiAuthentication authentication) {
		MicrosoftGraphApiConnectionResult result = testConnection(authentication);
		// The check runs on the passed object, but the active flag is set on the record loaded
		// here; a configuration with a blank id or no stored record gets only the result, and no
		// save call follows the change.
		MicrosoftGraphApiAuthentication stored = StringUtils.isBlank(authentication.getId()) ? null : dao.get(authentication.getId());
		if (result.isSuccess() && stored != null) {
			stored.setActive(true);
		}
		return result;
	}

	@Override
	@Transactional(readOnly = true)
	public MicrosoftGraphApiConnectionResult testConnection(MicrosoftGraphApiAuthentication authentication) {
		List<String> missing = new ArrayList<>();
		// Unlike validate, the client secret is required here, while name and method are not
		// checked.
		addIfBlank(missing, "clientId", authentication.getClientId());
		addIfBlank(missing, "tenantId", authentication.getTenantId());
		addIfBlank(missing, "clientSecret", authentication.getClientSecret());
		// Delegated permissions also need a stored refresh token, and a configuration without an
		// id never has one, e.g. a new delegated configuration with a blank secret reports
		// clientSecret and refreshToken.
		if (authentication.getAuthenticationMethod() == MicrosoftGraphApiAuthenticationMethod.DELEGATED_PERMISSIONS
				&& refreshToken(authentication.getId()) == null) {
			missing.add("refreshToken");
		}
		return missing.isEmpty() ? MicrosoftGraphApiConnectionResult.success() : MicrosoftGraphApiConnectionResult.error(missing);
	}

	@Override
	public String getOauthUrl(MicrosoftGraphApiAuthentication authentication) {
		// Both fields are named in the exception, whichever of them is missing.
		if (StringUtils.isBlank(authentication.getClientId()) || StringUtils.isBlank(authentication.getTenantId())) {
			throw new MicrosoftGraphApiAuthenticationException("clientId, tenantId");
		}
		// Each part is URL-encoded as form data, so a blank scope becomes the default scope with
		// its space written as +; the redirect address is the base link plus the callback path.
		return AUTHORITY + encode(authentication.getTenantId()) + "/oauth2/v2.0/authorize"
				+ "?client_id=" + encode(authentication.getClientId())
				+ "&response_type=code"
				+ "&redirect_uri=" + encode(systemPropertiesHelper.prepareHttpLinkParameter() + "/api/msGraphOauth2/callback")
				+ "&scope=" + encode(StringUtils.defaultIfBlank(authentication.getScope(), DEFAULT_SCOPE));
	}

	/** Called with the token first and the configuration's id second, as the OAuth callbacks pass them. */
	@Override
	@Transactional
	public void saveRefreshToken(String refreshToken, String id) {
		// This method keeps one token record per configuration id: an existing one is overwritten
		// in place, otherwise a new one is saved with the given id.
		MicrosoftGraphRefreshToken stored = refreshToken(id);
		if (stored == null) {
			refreshTokenDao.save(MicrosoftGraphRefreshToken.builder().microsoftGraphApiAuthId(id).refreshToken(refreshToken).build());
		} else {
			stored.setRefreshToken(refreshToken);
		}
	}

	private MicrosoftGraphRefreshToken refreshToken(String id) {
		// A null id returns null without querying.
		return id == null ? null : refreshTokenDao.findOne(DetachedCriteria.forClass(MicrosoftGraphRefreshToken.class)
				.add(Restrictions.eq("microsoftGraphApiAuthId", id)));
	}

	private void validate(MicrosoftGraphApiAuthentication authentication) {
		List<String> missing = new ArrayList<>();
		addIfBlank(missing, "name", authentication.getName());
		addIfBlank(missing, "clientId", authentication.getClientId());
		addIfBlank(missing, "tenantId", authentication.getTenantId());
		if (authentication.getAuthenticationMethod() == null) {
			missing.add("authenticationMethod");
		}
		if (!missing.isEmpty()) {
			// All missing names go into one message, joined by commas, e.g. "name, tenantId".
			throw new MicrosoftGraphApiAuthenticationException(String.join(", ", missing));
		}
		if (authentication.getDefaultConfiguration() == null) {
			authentication.setDefaultConfiguration(false);
		}
	}

	/**
	 * Clears the flag on every other stored default, active or not; nothing happens when the given
	 * record is not a default, and the id match lets the record itself keep its flag.
	 */
	private void keepOneDefault(MicrosoftGraphApiAuthentication authentication) {
		if (authentication.getDefaultConfiguration()) {
			for (MicrosoftGraphApiAuthentication other : dao.findByCriteria(DetachedCriteria.forClass(MicrosoftGraphApiAuthentication.class)
					.add(Restrictions.eq("defaultConfiguration", true)))) {
				if (!other.getId().equals(authentication.getId())) {
					other.setDefaultConfiguration(false);
				}
			}
		}
	}

	private static String encode(String value) {
		// Encodes the value as UTF-8 form data.
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static void addIfBlank(List<String> missing, String name, String value) {
		// Null, empty and whitespace-only values all count as missing.
		if (StringUtils.isBlank(value)) {
			missing.add(name);
		}
	}
}
