package com.talrarex.CUF.database.externalDBConf;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The connection of an outside database the client extensions read, under its name: the JDBC
 * driver class, URL and account.
 */
@Entity
@Table(name = "pm_externaldbconf")
@SequenceGenerator(name = "pm_externaldbconf_seq", sequenceName = "pm_externaldbconf_seq")
@Getter
@Setter
public class ExternalDBConf {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_externaldbconf_seq")
	private Long id;

	private String name;

	private String driver;

	private String url;

	private String login;

	private String password;
}
