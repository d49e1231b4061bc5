// Stand-in for SharePoint Online's REST API and its token service, for local runs and tests.
// java stubs/SharePointStub.java PORT FOLDER SECRET serves FOLDER as the site.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SharePointStub {

	private static final Pattern CALL = Pattern.compile(
			"/sites/[^/]+/_api/web/Get(File|Folder)ByServerRelativeUrl\\('(/sites/[^/']+)/?(.*)'\\)(.*)");
	private static Path root;
	private static String secret;
	/**
	 * Tokens here stay valid for the life of the process despite the fixed expires_in of 3599;
	 * SharePoint access tokens expire.
	 */
	private static final Set<String> tokens = new HashSet<>();
	// metadata in memory: names and values kept as the JSON string literals they came as
	private static final Map<Path, Map<String, String>> fields = new HashMap<>();

	public static void main(String[] args) throws IOException {
		root = Path.of(args[1]);
		secret = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", SharePointStub::handle);
		server.start();
		System.out.println("SharePoint stand-in serving " + root + " on port " + args[0]);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, Charset.forName(type.contains("charset=") ? type.replaceAll(".*charset=", "") : "UTF-8"));
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/tokens/OAuth/2")) {
			Map<String, String> form = new HashMap<>();
			for (String pair : text.split("&"))
				form.put(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
			if (!"client_credentials".equals(form.get("grant_type")) || !secret.equals(form.get("client_secret"))) {
				send(exchange, 401, "{\"error\":\"invalid_client\"}");
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			send(exchange, 200, "{\"token_type\":\"Bearer\",\"expires_in\":\"3599\",\"access_token\":\"" + token + "\"}");
			return;
		}
		if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
			send(exchange, 401, "{\"error\":\"Unauthorized\"}");
			return;
		}
		Matcher call = CALL.matcher(path);
		// The site segment is only echoed into ServerRelativeUrl; here every site maps to the same
		// root folder.
		Path item = call.matches() ? root.resolve(call.group(3)) : null;
		if (item == null || !(call.group(1).equals("File") ? Files.isRegularFile(item) : Files.isDirectory(item))) {
			send(exchange, 404, "{\"error\":{\"code\":\"-2147024894, System.IO.FileNotFoundException\","
					+ "\"message\":{\"lang\":\"en-US\",\"value\":\"File Not Found.\"}}}");
			return;
		}
		String site = call.group(2), rest = call.group(4);
		switch (call.group(1) + rest.replaceAll("\\(url=.*", "")) {
			case "File" -> send(exchange, 200, "{\"d\":" + entry(site, item) + "}");
			case "File/$value" -> send(exchange, 200, Files.readAllBytes(item));
			case "Folder/Folders", "Folder/Files" -> {
				try (Stream<Path> children = Files.list(item)) {
					send(exchange, 200, "{\"d\":{\"results\":[" + children.sorted()
							.filter(child -> rest.equals("/Files") ? Files.isRegularFile(child) : Files.isDirectory(child))
							.map(child -> entry(site, child)).collect(Collectors.joining(",")) + "]}}");
				}
			}
			case "Folder/Files/add" -> {
				Path file = item.resolve(rest.substring(rest.indexOf('\'') + 1, rest.lastIndexOf('\'')));
				// Any overwrite flag in the URL is ignored and an existing file is always
				// replaced, unlike SharePoint, which honours it.
				Files.write(file, body);
				send(exchange, 200, "{\"d\":" + entry(site, file) + "}");
			}
			case "File/ListItemAllFields/ValidateUpdateListItem()" -> {
				List<String> results = new ArrayList<>();
				Matcher formValue = Pattern.compile("\\{[^{}]*\\}").matcher(text);
				while (formValue.find()) {
					String name = literal(formValue.group(), "FieldName"), value = literal(formValue.group(), "FieldValue");
					fields.computeIfAbsent(item, key -> new LinkedHashMap<>()).put(name, value);
					// Every field is accepted with HasException false; SharePoint checks each
					// field against the list and can report a failure per field.
					results.add("{\"FieldName\":" + name + ",\"FieldValue\":" + value
							+ ",\"HasException\":false,\"ErrorMessage\":null}");
				}
				send(exchange, 200, "{\"d\":{\"ValidateUpdateListItem\":{\"results\":[" + String.join(",", results) + "]}}}");
			}
			default -> send(exchange, 400, "{\"error\":\"Not served\"}");
		}
	}

	private static String entry(String site, Path item) {
		File file = item.toFile();
		return "{\"Name\":" + quote(file.getName()) + ",\"ServerRelativeUrl\":" + quote(site + "/" + root.relativize(item))
				+ ",\"TimeLastModified\":\"" + Instant.ofEpochMilli(file.lastModified()) + "\","
				+ (file.isFile() ? "\"Length\":\"" + file.length() + "\"" : "\"ItemCount\":" + file.list().length)
				+ ",\"ListItemAllFields\":{" + fields.getOrDefault(item, Map.of()).entrySet().stream()
						.map(field -> field.getKey() + ":" + field.getValue()).collect(Collectors.joining(","))
				+ "}}";
	}

	/** The JSON string literal, quotes and escapes kept, that is the value of key in object. */
	private static String literal(String object, String key) {
		Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(object);
		value.find();
		return value.group(1);
	}

	private static String quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray())
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return quoted.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json;odata=verbose;charset=utf-8");
		send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
