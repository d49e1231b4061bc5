/*
 * Binds properties under the share.point prefix through Lombok setters. RestService reads uri,
 * granttype, clientDetails, clientsecret and resource, and the client_id form value comes from
 * clientDetails, not clientid.
 */
package com.oblero.sharepoint.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("share.point")
public  @Data class TokenConfig {
	private String orgname;
	private String tenantid;
	private String realm;
	private String clientid;
	private String clientsecret;
	private String sitename;
	private String granttype;
	private String uri;
	private String clientDetails;
	private String resource;
	
}
