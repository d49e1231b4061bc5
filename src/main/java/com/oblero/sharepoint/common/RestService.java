/*
 * Posts form-encoded token requests and sends JSON list requests through an injected RestTemplate,
 * using settings from TokenConfig. The token URI, the credential form fields and the OData headers
 * are static, and are built once under a class lock by whichever of doPost or getListByTitle runs
 * first. doPost adds the credential fields to the caller's map and posts it to the configured URI.
 * getListByTitle sends the headers plus a bearer token, read from the access_token system
 * property, to a URI the caller supplies.
 */
package com.oblero.sharepoint.common;

import com.oblero.sharepoint.config.TokenConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class RestService {

	private static HttpHeaders headers;
	private static URI uri = null;
	private static MultiValueMap<String, String> configMap;
	private static LinkedMultiValueMap<String, String> exheaders;
	@Autowired
	private TokenConfig config;
	@Autowired
	private RestTemplate restTemplate;
	


	/**
	 * Rebuilds every static value from config. Both callers hold the class lock, so concurrent
	 * first calls build the values only once.
	 */
	private void setConfigValues() {
		headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		
		 
		exheaders=new LinkedMultiValueMap<>();
		exheaders.add("Accept","application/json;odata=verbose");
		exheaders.add("X-ClientService-ClientTag","SDK-JAVA");
		
		try {
			uri = new URI(config.getUri());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		configMap = new LinkedMultiValueMap<>();
		configMap.add("grant_type", config.getGranttype());
		configMap.add("client_id", config.getClientDetails());
		configMap.add("client_secret", config.getClientsecret());
		configMap.add("resource", config.getResource());
		
	}

	public <T> T doPost(Class<T> targetClass, MultiValueMap<String, String> inputMap) {
		try {
			// lazily initialise the shared request settings on first use
			synchronized (RestService.class) {
				if (uri == null)
					setConfigValues();
			}
			// Adds to the caller's own map, so reusing one map across calls repeats each
			// credential key.
			inputMap.addAll(configMap);
			ResponseEntity<T> response = restTemplate.postForEntity(uri, inputMap, targetClass);
			return response.getBody();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public <T> T getListByTitle(URI uri,HttpMethod methodType,
			String inputAttrs, Class<T> targetClass) throws Exception {
		// builds the settings if no doPost has; the token goes on a copy of the shared headers
		LinkedMultiValueMap<String, String> requestHeaders;
		synchronized (RestService.class) {
			if (exheaders == null)
				setConfigValues();
			requestHeaders = exheaders.deepCopy();
		}
		// set replaces any earlier Authorization value. If the property is unset, the header reads
		// "Bearer null".
		requestHeaders.set("Authorization","Bearer "+System.getProperty("access_token"));
		RequestEntity<String> requestEntity=new RequestEntity<>(inputAttrs,requestHeaders,methodType,uri);
		// Unlike doPost, exceptions from the exchange reach the caller.
		ResponseEntity<T> responseEntity=restTemplate.exchange(requestEntity, targetClass);
		return responseEntity.getBody();
	}
	
	
}
