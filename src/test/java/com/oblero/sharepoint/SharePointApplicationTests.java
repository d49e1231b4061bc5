package com.oblero.sharepoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oblero.sharepoint.common.entity.Token;
import com.oblero.sharepoint.common.util.MapperUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SharePointApplicationTests {

	@Autowired
	private TestRestTemplate http;
	@Autowired
	private MapperUtil mapperUtil;

	@Test
	void getAnswersHelloWorld() {
		assertEquals("Hello world!", http.getForObject("/sharepoint", String.class));
	}

	@Test
	void convertObjectCopiesMatchingProperties() {
		Token token = Token.builder().access_token("abc").token_type("Bearer").expires_in("3599").build();
		assertEquals(token, mapperUtil.convertObject(token, Token.class));
	}
}
