/*
 * Maps rows of pm_notifications to a JPA entity whose id comes from its own sequence, one value
 * per id since allocationSize is 1. A new notification starts with failure and confirmed both
 * false until a caller sets them.
 */
package com.talrarex.database.notifications;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A notification shown to one user; a failure notification is shown as an error.
 */
@Entity
@Table(name = "pm_notifications")
@Getter
@Setter
public class Notification {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_notifications_seq")
	@SequenceGenerator(name = "pm_notifications_seq", sequenceName = "pm_notifications_seq", allocationSize = 1)
	private Long id;

	private String sender;

	private String receiver;

	/**
	 * The column is declared 4000 characters long.
	 */
	@Column(length = 4000)
	private String message;

	private Boolean failure = false;

	private Boolean confirmed = false;

	private Date date;
}
