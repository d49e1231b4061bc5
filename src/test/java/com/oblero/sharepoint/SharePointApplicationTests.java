/*
 * Runs the whole application on a random port against the SharePointStub server and checks
 * DocumentService, MapperUtil and the /sharepoint endpoint. The property source starts the stub
 * before the context and points the share.point settings at it. The stub serves a temp folder
 * holding Shared Documents with Reports, a.txt ("hello") and c.txt. Metadata set in one test stays
 * in the stub's memory for later ones.
 */
package com.oblero.sharepoint;

import static org.junit.jupiter.api.Assertions.*;

import com.oblero.sharepoint.common.RestService;
import com.oblero.sharepoint.common.entity.Token;
import com.oblero.sharepoint.common.util.MapperUtil;
import com.oblero.sharepoint.config.TokenConfig;
import com.oblero.sharepoint.exception.*;
import com.oblero.sharepoint.service.DocumentService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SharePointApplicationTests {

	/**
	 * Given to the stub as its accepted client secret and to the application as
	 * share.point.clientsecret, so token requests succeed.
	 */
	private static final String SECRET = "test-secret";
	private static Path site;

	@Autowired
	private TestRestTemplate http;
	@Autowired
	private MapperUtil mapperUtil;
	@Autowired
	private DocumentService documentService;
	@Autowired
	private TokenConfig config;

	// the stand-in (stubs/) on a free port, serving a temporary site folder
	@DynamicPropertySource
	static void startStandIn(DynamicPropertyRegistry registry) throws Exception {
		site = Files.createTempDirectory("site");
		Files.createDirectories(site.resolve("Shared Documents/Reports"));
		Files.writeString(site.resolve("Shared Documents/a.txt"), "hello");
		Files.writeString(site.resolve("Shared Documents/c.txt"), "c");
		int port;
		// Port 0 lets the OS pick a free port; closing the socket frees it for the stub to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Loaded by name through reflection; its main starts an HttpServer that keeps serving
		// after main returns.
		Class.forName("SharePointStub").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { "" + port, site.toString(), SECRET });
		registry.add("share.point.orgname", () -> "http://localhost:" + port);
		registry.add("share.point.uri", () -> "http://localhost:" + port + "/tenant/tokens/OAuth/2");
		registry.add("share.point.clientsecret", () -> SECRET);
	}

	private static List<?> names(JSONObject answer) {
		// Collects the Name of each entry under d.results, the listing shape the stub returns.
		return answer.getJSONObject("d").getJSONArray("results").toList().stream().map(entry -> ((Map<?, ?>) entry).get("Name")).toList();
	}

	@Test
	void getAnswersHelloWorld() {
		assertEquals("Hello world!", http.getForObject("/sharepoint", String.class));
	}

	@Test
	void convertObjectCopiesMatchingProperties() {
		Token token = Token.builder().access_token("abc").token_type("Bearer").build();
		assertEquals(token, mapperUtil.convertObject(token, Token.class));
	}

	@Test
	void foldersAreListed() {
		// Only Reports, since a.txt and c.txt are files and the Folders listing keeps only
		// directories.
		assertEquals(List.of("Reports"), names(documentService.getAllFoldersByRelativeUrl("Shared Documents", "")));
	}

	@Test
	void filesAreFilteredByExtendedAttributes() {
		// Metadata is stored first, so the Dept filter must match c.txt and leave out the other
		// files.
		documentService.updateFileMetadata("Shared Documents/c.txt", new JSONObject("{\"Dept\":\"IT\"}"));
		assertEquals(List.of("c.txt"), names(documentService.getAllFilesByRelativeUrl("Shared Documents", "{\"Dept\":\"IT\"}")));
	}

	@Test
	void fileInfoIsSharePointsAnswer() {
		// "hello" is 5 bytes; the stub sends Length as a JSON string, hence "5" rather than 5.
		assertEquals("5", documentService.getFileInfo("Shared Documents/a.txt").getJSONObject("d").get("Length"));
	}

	@Test
	void downloadGivesTheBytes() throws Exception {
		assertEquals("hello", new String(documentService.downloadFile("Shared Documents/a.txt").getInputStream().readAllBytes()));
	}

	@Test
	void downloadWithResponseIsAnAttachment() throws Exception {
		var response = documentService.downloadFileWithResponse("Shared Documents/a.txt");
		assertEquals("attachment; filename=\"a.txt\"", response.getHeaders().getFirst("Content-Disposition"));
		assertEquals(5, response.getHeaders().getContentLength());
		assertEquals("hello", new String(response.getBody().getInputStream().readAllBytes()));
	}

	@Test
	void uploadStoresEveryByteAndTheMetadata() throws Exception {
		// All 256 byte values, so any text decoding on the upload path would change the stored
		// file.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		JSONObject info = documentService.uploadFile("Shared Documents", new ByteArrayResource(bytes), "b.bin", new JSONObject("{\"Dept\":\"HR\"}"));
		assertEquals("HR", info.getJSONObject("d").getJSONObject("ListItemAllFields").get("Dept"));
		assertArrayEquals(bytes, Files.readAllBytes(site.resolve("Shared Documents/b.bin")));
	}

	@Test
	void updateMetadataSendsEachKey() {
		JSONObject answer = documentService.updateFileMetadata("Shared Documents/a.txt", new JSONObject("{\"Owner\":\"Ann\"}"));
		// The stub echoes each sent field as a FieldName/FieldValue pair, so the first result
		// holds Owner's value.
		assertEquals("Ann", answer.getJSONObject("d").getJSONObject("ValidateUpdateListItem").getJSONArray("results").getJSONObject(0).get("FieldValue"));
	}

	@Test
	void errorsBecomeTheServiceExceptions() {
		assertThrows(ResourceNotFoundException.class, () -> documentService.getFileInfo("Shared Documents/none.txt"));
		// A JSON array instead of an object as the filter is expected to end in ArgumentException.
		assertThrows(ArgumentException.class, () -> documentService.getAllFilesByRelativeUrl("Shared Documents", "[\"Dept\"]"));
		// a REST call made while the shared headers are not yet built
		ReflectionTestUtils.setField(RestService.class, "exheaders", null);
		// Expected to succeed, so the service must rebuild the headers when they are null.
		assertEquals("5", documentService.getFileInfo("Shared Documents/a.txt").getJSONObject("d").get("Length"));
		// the token form is built once; clearing the shared URI builds it again from the settings
		config.setClientsecret("wrong");
		ReflectionTestUtils.setField(RestService.class, "uri", null);
		try {
			// The stub answers 401 to the wrong secret, which the service must turn into
			// PermissionDeniedException.
			assertThrows(PermissionDeniedException.class, () -> documentService.getFileInfo("Shared Documents/a.txt"));
		} finally {
			config.setClientsecret(SECRET);
			// Restores the secret and clears the URI again so later tests rebuild the token form
			// with the right secret.
			ReflectionTestUtils.setField(RestService.class, "uri", null);
		}
	}
}
