/*
 * Entity recording that a named user read a system message, along with the read date. Each row
 * links to its message through the messageid column, which is loaded lazily.
 */
package com.valdador.pwfl.administration.systemMessage;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The unique constraint on the username and messageid columns allows one row per user and message;
 * inserting a second one fails at the database.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_system_message_read_history",
        uniqueConstraints =  @UniqueConstraint(name ="UNIQUE_SYSTEM_MESSAGE_READ_HIS", columnNames = {"username", "messageid"}))
@SequenceGenerator(name = "pm_system_msg_read_his_id_seq", sequenceName = "pm_system_msg_read_his_id_seq")
public class SystemMessageReadHistory {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_system_msg_read_his_id_seq")
    private Long id;

    private String userName;

    private Date readDate;

    // Owning side of SystemMessage.readsHistory; the message is fetched only when this field is
    // first accessed.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "messageid")
    private SystemMessage systemMessage;
}
