/*
 * Carries the host, port and protocol of a server whose certificates are to be checked.
 */
package com.valdador.pwfl.web.controller.api.certificates.dto;

import com.valdador.pwfl.web.controller.api.certificates.CertificateProtocol;


import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class CheckServerCertificatesDto {
	private String host;
	private int port;
	private CertificateProtocol protocol;
}
