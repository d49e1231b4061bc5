/*
 * Carries out the document operations through a SharePoint site's REST API. Each public method
 * builds a path with item or file, which turn a site-relative URL into a
 * GetFolder/GetFileByServerRelativeUrl segment. The path is sent through call, which fetches a
 * fresh token for every request and maps 404, 401 and 403 answers to the service's exceptions.
 * Listings are filtered locally by list-item fields. An upload chains a POST, an optional metadata
 * update and a final info fetch, which is up to three API calls.
 */
package com.oblero.sharepoint.service.impl;

import com.oblero.sharepoint.common.RestService;
import com.oblero.sharepoint.common.entity.Token;
import com.oblero.sharepoint.config.TokenConfig;
import com.oblero.sharepoint.exception.ArgumentException;
import com.oblero.sharepoint.exception.PermissionDeniedException;
import com.oblero.sharepoint.exception.ResourceNotFoundException;
import com.oblero.sharepoint.service.DocumentService;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class DocumentServiceImpl implements DocumentService{

	/**
	 * restService both obtains tokens and sends API requests; config supplies the site name and
	 * the base URL put in front of every request.
	 */
	@Autowired
	private RestService restService;
	@Autowired
	private TokenConfig config;

	@Override
	public JSONObject getAllFoldersByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return list(folderRelativeUrl, "/Folders", jsonExtendedAttributes);
	}

	@Override
	public JSONObject getAllFilesByRelativeUrl(String folderRelativeUrl, String jsonExtendedAttributes)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return list(folderRelativeUrl, "/Files", jsonExtendedAttributes);
	}

	@Override
	public JSONObject getFileInfo(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		// $expand=ListItemAllFields adds the file's list-item fields, its metadata, to the answer.
		return new JSONObject(call(HttpMethod.GET, file(fileRelativeUrl), "$expand=ListItemAllFields", null, String.class));
	}

	@Override
	public InputStreamResource downloadFile(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		return new InputStreamResource(new ByteArrayInputStream(download(fileRelativeUrl)));
	}

	@Override
	public ResponseEntity<InputStreamResource> downloadFileWithResponse(String fileRelativeUrl)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		byte[] bytes = download(fileRelativeUrl);
		// download runs first and rejects a null or blank URL before this substring could fail.
		// The name is the part after the last slash: "Docs/a/report.pdf" gives "report.pdf". A URL
		// with no slash is kept whole, since lastIndexOf returns -1.
		String name = fileRelativeUrl.substring(fileRelativeUrl.lastIndexOf('/') + 1);
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM).contentLength(bytes.length)
				.header("Content-Disposition", ContentDisposition.attachment().filename(name).build().toString())
				.body(new InputStreamResource(new ByteArrayInputStream(bytes)));
	}

	@Override
	@SneakyThrows
	public JSONObject uploadFile(String folderRelativeUrl, Resource resource, String fileName, JSONObject jsonMetaData)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		// Checked before any request is made, so a bad call uploads nothing.
		if (resource == null || fileName == null || fileName.isBlank())
			throw new ArgumentException("A resource and a file name are needed");
		// each byte as one ISO-8859-1 character, which RestTemplate writes back as that byte
		String bytes = new String(resource.getContentAsByteArray(), StandardCharsets.ISO_8859_1);
		// overwrite=true replaces a same-named file instead of failing.
		call(HttpMethod.POST, item("Folder", folderRelativeUrl) + "/Files/add(url='" + fileName + "',overwrite=true)", null,
				bytes, String.class);
		// Metadata can only be set once the file exists, so it goes in a second request; null or
		// empty metadata skips it.
		if (jsonMetaData != null && !jsonMetaData.isEmpty())
			updateFileMetadata(folderRelativeUrl + "/" + fileName, jsonMetaData);
		// Fetched last, so the returned info includes the metadata just written.
		return getFileInfo(folderRelativeUrl + "/" + fileName);
	}

	@Override
	public JSONObject updateFileMetadata(String fileRelativeUrl, JSONObject jsonMetaData)
			throws ArgumentException, ResourceNotFoundException, PermissionDeniedException {
		JSONArray formValues = new JSONArray();
		// Each entry becomes one FieldName/FieldValue pair with the value turned to text:
		// {"Count":5} gives [{"FieldName":"Count","FieldValue":"5"}].
		for (String key : jsonMetaData.keySet())
			formValues.put(new JSONObject().put("FieldName", key).put("FieldValue", String.valueOf(jsonMetaData.get(key))));
		String body = new JSONObject().put("formValues", formValues).put("bNewDocumentUpdate", false).toString();
		return new JSONObject(call(HttpMethod.POST, file(fileRelativeUrl) + "/ListItemAllFields/ValidateUpdateListItem()",
				null, body, String.class));
	}

	/**
	 * Keeps the entries whose ListItemAllFields hold every value of jsonExtendedAttributes.
	 */
	private JSONObject list(String folderRelativeUrl, String kind, String jsonExtendedAttributes) {
		JSONObject filter;
		try {
			// Text that is not a JSON object, such as "[1]", fails to parse and is reported as an
			// ArgumentException.
			filter = new JSONObject(jsonExtendedAttributes.isEmpty() ? "{}" : jsonExtendedAttributes);
		} catch (JSONException e) {
			throw new ArgumentException("jsonExtendedAttributes is not a JSON object: " + e.getMessage());
		}
		JSONObject answer = new JSONObject(call(HttpMethod.GET, item("Folder", folderRelativeUrl) + kind,
				"$expand=ListItemAllFields", null, String.class));
		// The answer keeps its d.results shape, so callers get the full response minus the entries
		// filtered out.
		JSONArray results = answer.getJSONObject("d").getJSONArray("results");
		// Walks backwards so a removal does not shift entries not yet checked; going forward,
		// removing index 1 of 3 would move index 2 into a slot already passed.
		for (int i = results.length() - 1; i >= 0; i--) {
			JSONObject fields = results.getJSONObject(i).getJSONObject("ListItemAllFields");
			// Values are compared as text, so a filter {"Count":5} matches a field holding 5 or
			// "5". A missing field reads as "null".
			if (!filter.keySet().stream().allMatch(key -> String.valueOf(filter.get(key)).equals(String.valueOf(fields.opt(key)))))
				results.remove(i);
		}
		return answer;
	}

	private byte[] download(String fileRelativeUrl) {
		// an empty file comes back with no body
		return Objects.requireNonNullElse(call(HttpMethod.GET, file(fileRelativeUrl) + "/$value", null, null, byte[].class),
				new byte[0]);
	}

	private String file(String fileRelativeUrl) {
		if (fileRelativeUrl == null || fileRelativeUrl.isBlank())
			throw new ArgumentException("A file URL is needed");
		return item("File", fileRelativeUrl);
	}

	/**
	 * relativeUrl is relative to the site; "" is the site itself.
	 */
	private String item(String kind, String relativeUrl) {
		// The regex drops slashes that are followed by another slash or by the end. "/sites/team/"
		// becomes "/sites/team", and "/sites/team/Docs//a/" becomes "/sites/team/Docs/a".
		String serverRelativeUrl = ("/sites/" + config.getSitename() + "/" + relativeUrl).replaceAll("/+(?=/|$)", "");
		// For example GetFolderByServerRelativeUrl('/sites/team/Docs').
		return "Get" + kind + "ByServerRelativeUrl('" + serverRelativeUrl + "')";
	}

	/**
	 * Gets a token, then makes one call to the site's REST API.
	 */
	@SneakyThrows
	private <T> T call(HttpMethod method, String path, String query, String body, Class<T> targetClass) {
		// A new token is requested with an empty form on every call; a null answer ends the call
		// with PermissionDeniedException.
		Token token = restService.doPost(Token.class, new LinkedMultiValueMap<>());
		if (token == null)
			throw new PermissionDeniedException("No access token to be had");
		// The token is placed in the JVM-wide access_token system property, shared by all threads,
		// just before the request is sent.
		System.setProperty("access_token", token.getAccess_token());
		// The multi-part URI constructor quotes characters that are illegal in the path or query,
		// so a space becomes %20 before the base URL is put in front.
		URI uri = new URI(null, null, "/sites/" + config.getSitename() + "/_api/web/" + path, query, null);
		try {
			return restService.getListByTitle(URI.create(config.getOrgname() + uri), method, body, targetClass);
		} catch (HttpClientErrorException.NotFound e) {
			throw new ResourceNotFoundException(path);
		} catch (HttpClientErrorException.Unauthorized | HttpClientErrorException.Forbidden e) {
			throw new PermissionDeniedException(e.getMessage());
		}
	}
}
