/*
 * Holds an access token with its type, resource and timing fields, all as strings. Lombok adds
 * accessors, equality, a builder and both constructors.
 */
package com.oblero.sharepoint.common.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Token {
	private String token_type;
	private String expires_in;
	private String not_before;
	private String expires_on;
	private String resource;
	private String access_token;
}
