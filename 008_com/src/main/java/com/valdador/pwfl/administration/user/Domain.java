/*
 * A JPA entity stored in table pm_domainservers that holds directory-server connection settings
 * and the attribute names used to map users, groups and members. Constructors store the bind
 * password encrypted through DesEncrypter, and getDecryptedPassword reverses it on read. The
 * Boolean flags for SSL and StartTLS use explicit is-methods that may return null.
 */
package com.valdador.pwfl.administration.user;

import com.talrarex.security.DesEncrypter;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@Entity
@Table(name="pm_domainservers")
@SequenceGenerator(name="pm_domainservers_id_seq",sequenceName="pm_domainservers_id_seq")
public class Domain {
	/**
	 * Assigned from the pm_domainservers_id_seq sequence on persist, unless the string-id
	 * constructor sets it beforehand.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO, generator="pm_domainservers_id_seq")
	private Long id;
	private String domainName;
	private String domainServerAdres;
	private Long domainServerPort;
	private String domainUser;
	/**
	 * Holds the encrypted form when set by a constructor; the Lombok setter stores whatever value
	 * it is given.
	 */
	private String domainUserPassword;
	private String domainBaseSearch;
	private String usernameTemplate;

	private String usernameMapping;
	private String firstnameMapping;
	private String lastnameMapping;
	private String emailMapping;

	private String memberMapping;
	private String memberOfMapping;
	private String userAttributeMapping;
	private String groupAttributeMapping;
	private String numberMapping;

	private Boolean ldapOverSsl;
	private Boolean startTLS;


	public Domain() {
		super();
	}

	public Domain(String domainName, String domainServerAdres, Long domainServerPort, String domainUser, String domainUserPassword, String domainBaseSearch) {
		this(domainName, domainServerAdres, domainServerPort, domainUser, domainUserPassword, domainBaseSearch, null);
	}

	/**
	 * Only this constructor and the ones that delegate to it encrypt the password.
	 */
	public Domain(String domainName, String domainServerAdres, Long domainServerPort, String domainUser, String domainUserPassword, String domainBaseSearch, String usernameTemplate) {
		super();
		DesEncrypter d = new DesEncrypter();
		this.domainName = domainName;
		this.domainServerAdres = domainServerAdres;
		this.domainServerPort = domainServerPort;
		this.domainUser = domainUser;
		this.domainUserPassword = d.encrypt(domainUserPassword);
		this.domainBaseSearch = domainBaseSearch;
		this.usernameTemplate = usernameTemplate;
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric or null id.
	 */
	public Domain(String id, String domainName, String domainServerAdres, Long domainServerPort, String domainUser, String domainUserPassword, String domainBaseSearch) {
		this(domainName, domainServerAdres, domainServerPort, domainUser, domainUserPassword, domainBaseSearch);
		this.id = Long.parseLong(id);
	}

	/**
	 * Marked transient so JPA does not map it as a column; returns null when no password is
	 * stored.
	 */
	@Transient
	public String getDecryptedPassword() {
		if (domainUserPassword == null) {
			return  null;
		}

		DesEncrypter d = new DesEncrypter();
		return d.decrypt(domainUserPassword);
	}

	/**
	 * Returns the Boolean as stored, which is null when never set.
	 */
	public Boolean isLdapOverSsl() {
		return ldapOverSsl;
	}

	public Boolean isStartTLS() {
		return startTLS;
	}
}
