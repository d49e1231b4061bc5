/*
 * Starts the Spring Boot application and registers one RestTemplate and one ModelMapper as beans
 * that other components can receive by injection.
 */
package com.oblero.sharepoint;

import org.modelmapper.ModelMapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
public class SharePointApplication {

	public static void main(String[] args) {
		SpringApplication.run(SharePointApplication.class, args);
	}

	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}

	@Bean
	public ModelMapper modelMapper() {
		return new ModelMapper();
	}
}
