/*
 * JPA entity for one stored OAuth2 connection, holding its access and refresh tokens, expiry,
 * owning client id, granted scope and email, with ids drawn from a database sequence.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_oauth_connection")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SequenceGenerator(name = "pm_oauth_connection_id_seq", sequenceName = "pm_oauth_connection_id_seq")
public class OAuth2Connection {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_oauth_connection_id_seq")
    private Long id;
    /**
     * Each token column allows up to 4000 characters, which caps what can be stored.
     */
    @Column(length = 4000)
    private String accessToken;
    @Column(length = 4000)
    private String refreshToken;
    private Long expires;
    /**
     * A plain numeric id rather than a JPA relation, so loading a connection never loads its
     * client.
     */
    private Long clientId;
    @Column(length = 512)
    private String scope;
    @Column(length = 512)
    private String email;
}
