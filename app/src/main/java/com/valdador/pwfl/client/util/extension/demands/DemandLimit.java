/*
 * JPA entity for table pm_cust_demand_limit, with one row per user name; its ids are drawn from
 * the sequence declared on the class.
 */
package com.valdador.pwfl.client.util.extension.demands;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The amount up to which a user (a superior or director) accepts demands.
 */
@Entity
@Table(name = "pm_cust_demand_limit")
@SequenceGenerator(name = "pm_cust_demand_limit_id_seq", sequenceName = "pm_cust_demand_limit_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class DemandLimit {

	/**
	 * The id comes from pm_cust_demand_limit_id_seq, through the generator named on the class.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_cust_demand_limit_id_seq")
	private Long id;

	/**
	 * The column is unique and non-null, so each user name holds at most one limit.
	 */
	@Column(name = "username", nullable = false, unique = true)
	private String userName;

	/**
	 * A boxed Double, so a row can exist with no limit stored.
	 */
	@Column(name = "limit_value")
	private Double limitValue;
}
