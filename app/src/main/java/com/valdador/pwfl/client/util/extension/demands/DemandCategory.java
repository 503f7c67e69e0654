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
 * A category of the demands users report: whether a demand of it needs its equipment field, and
 * the group of users who take care of it.
 */
@Entity
@Table(name = "pm_cust_demand_category")
@SequenceGenerator(name = "pm_cust_demand_category_id_seq", sequenceName = "pm_cust_demand_category_id_seq")
@Getter
@Setter
@NoArgsConstructor
public class DemandCategory {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_cust_demand_category_id_seq")
	private Long id;

	@Column(name = "category", nullable = false, unique = true)
	private String category;

	@Column(name = "required_equipment")
	private boolean requiredEquipment;

	@Column(name = "group_name")
	private String groupName;
}
