// Stand-in for the vendor's servers (control panel / licence server, data, photo and survey servers):
// a small HTTP server on loopback that serves and keeps files in a data folder laid out by its caller.
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One HTTP stand-in for all of the vendor's servers, on 127.0.0.1. Requests are routed on the
 * URI path only (the host is ignored), so a request sent straight to
 * http://127.0.0.1:&lt;port&gt;/... and one that arrives as an absolute URI because the JVM's
 * http.proxyHost/http.proxyPort point here are answered the same way.
 *
 * <p>Data folder (laid out by the caller; files are read on every request, so they may be
 * written after start). In every JSON file the text <code>${server}</code> is answered as
 * http://127.0.0.1:&lt;port&gt; (handy for URLs in the customer info when the port is ephemeral):
 * <pre>
 * application_info.json   answer of .../MobileService/ApplicationInfo: a JSON object
 *                         {"customer_info": {fields of net.CustomerInfoFromServer},
 *                          "customer_assembly": [{"assembly_no":"12","parts":"1,2"}],
 *                          "assemblly_parts": [{fields of net.AssemblyPartFromServer}]}
 *                         The licence fields of customer_info are always answered as refused
 *                         whatever the file says: is_blocked, is_blocked_single, is_expired true;
 *                         is_survey, is_photo_allowed, is_bluetooth_printer, is_allowupdate
 *                         false; activationkey_mobile and activationkey_desktop "".
 *                         Missing file: 404.
 * labels.json             answer of .../MobileService/Labels: JSON array of net.Labels.
 * location_history.json   JSON array of net.SurveyLocations, answered by
 *                         .../MobileService/GetLocationHistoryJson followed by the locations
 *                         recorded by SaveSurveyLocation for the same appId and deviceId.
 * files/                  static files: any other path is answered with files/&lt;path&gt;
 *                         (empty path segments dropped), e.g. data zips
 *                         files/&lt;data path&gt;/&lt;election_identifier&gt;/&lt;assembly&gt;/dv&lt;version&gt;/&lt;assembly&gt;_&lt;part&gt;.zip,
 *                         photos files/&lt;photo path&gt;/photos/&lt;election_identifier&gt;/&lt;assembly&gt;/dv&lt;version&gt;/&lt;assembly&gt;_&lt;part&gt;/v_*.jpg,
 *                         the splash image at the path of splash_image_path.
 *                         (&lt;data path&gt; is the path part of data_server_url, "" for a bare host.)
 * uploads/&lt;app_id&gt;/      survey files kept by .../Survey/UploadSurveyFile (may also be laid out
 *                         beforehand); listed by .../Survey/ListSurveyFile, served by
 *                         .../Survey/DownloadFile.
 * app_downloads_entries.txt  written here: one JSON object (the query parameters) per line for each
 *                         .../MobileService/AppDownloadsEntry request.
 * saved_locations.txt     written here: one JSON object per line for each
 *                         .../MobileService/SaveSurveyLocation request.
 * </pre>
 * Unknown paths (and missing files) are answered 404. Query values are not URL-encoded by the
 * app, so they are read leniently (only %XX escapes are decoded, raw UTF-8 is kept) and parameter
 * names are matched without regard to case. The JDK server itself answers 400 to a request line
 * that java.net.URI rejects (e.g. a raw '|', '"' or a '%' not followed by two hex digits) and cuts
 * a request target at a raw space.
 */
public class VendorServer {

	private static final String LOOPBACK = "127.0.0.1";

	private final File folder;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<Map<String, String>> appDownloadsEntries = new ArrayList<Map<String, String>>();
	private final List<JsonObject> savedLocations = new ArrayList<JsonObject>();
	private HttpServer server;
	private ExecutorService executor;

	public VendorServer(File folder) {
		this.folder = folder;
		for (String line : readLines(new File(folder, "app_downloads_entries.txt"))) {
			JsonObject o = JsonParser.parseString(line).getAsJsonObject();
			Map<String, String> entry = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonElement> e : o.entrySet())
				entry.put(e.getKey(), e.getValue().getAsString());
			appDownloadsEntries.add(entry);
		}
		for (String line : readLines(new File(folder, "saved_locations.txt")))
			savedLocations.add(JsonParser.parseString(line).getAsJsonObject());
	}

	/** Starts on 127.0.0.1 at the given port (0: an ephemeral port, see getPort()). */
	public VendorServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 50);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "VendorServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route(exchange);
				} catch (Exception ex) {
					ex.printStackTrace();
					try {
						send(exchange, 500, "text/plain", bytes("error"));
					} catch (Exception ignored) {
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (executor != null)
			executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:&lt;port&gt;, the loopback address to put in the data it hands out. */
	public String getBaseUrl() {
		return "http://" + LOOPBACK + ":" + getPort();
	}

	public File getFolder() {
		return folder;
	}

	/** The AppDownloadsEntry requests received so far (query parameters, in order). */
	public synchronized List<Map<String, String>> getAppDownloadsEntries() {
		return new ArrayList<Map<String, String>>(appDownloadsEntries);
	}

	/**
	 * Points this JVM's HttpURLConnection at the stand-in: http.proxyHost/http.proxyPort are set
	 * to 127.0.0.1:port, and loopback addresses stay direct (http.nonProxyHosts).
	 */
	public static void setJvmHttpProxy(int port) {
		System.setProperty("http.proxyHost", LOOPBACK);
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
	}

	public static void clearJvmHttpProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * Writes a voter-list zip as the data server serves it: one .xls (HSSF) workbook, named after
	 * the zip (12_3.zip holds 12_3.xls), with a sheet "voters" whose first row holds the column
	 * names and every later row one voter; every cell is a string cell (null is written as "").
	 */
	public static void writeVoterListZip(File zip, String[] columns, List<String[]> rows) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("voters");
		writeRow(sheet.createRow(0), columns, columns.length);
		for (int i = 0; i < rows.size(); i++)
			writeRow(sheet.createRow(i + 1), rows.get(i), columns.length);
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		wb.write(xls);
		wb.close();

		if (zip.getParentFile() != null)
			zip.getParentFile().mkdirs();
		String name = zip.getName();
		if (name.toLowerCase().endsWith(".zip"))
			name = name.substring(0, name.length() - 4);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		try {
			zos.putNextEntry(new ZipEntry(name + ".xls"));
			zos.write(xls.toByteArray());
			zos.closeEntry();
		} finally {
			zos.close();
		}
	}

	private static void writeRow(Row row, String[] values, int width) {
		for (int j = 0; j < width; j++) {
			String value = j < values.length && values[j] != null ? values[j] : "";
			row.createCell(j).setCellValue(value);
		}
	}

	/** Usage: VendorServer &lt;data folder&gt; [port]. Prints the port it listens on. */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: VendorServer <data folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		VendorServer vendorServer = new VendorServer(new File(args[0])).start(port);
		System.out.println(vendorServer.getPort());
		System.out.flush();
		new CountDownLatch(1).await();
	}

	// ---- routing

	private void route(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		List<String> segments = new ArrayList<String>();
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		for (String s : path.split("/"))
			if (!s.isEmpty())
				segments.add(percentDecode(s));
		Map<String, String> params = parseQuery(uri.getRawQuery());
		Upload upload = "POST".equalsIgnoreCase(exchange.getRequestMethod()) ? readMultipart(exchange, params) : null;

		int n = segments.size();
		String service = n >= 2 ? segments.get(n - 2) : "";
		String name = n >= 1 ? segments.get(n - 1) : "";
		if (service.equalsIgnoreCase("MobileService")) {
			if (name.equalsIgnoreCase("ApplicationInfo")) {
				applicationInfo(exchange);
				return;
			} else if (name.equalsIgnoreCase("AppDownloadsEntry")) {
				appDownloadsEntry(exchange, params);
				return;
			} else if (name.equalsIgnoreCase("Labels")) {
				sendJsonFile(exchange, new File(folder, "labels.json"));
				return;
			} else if (name.equalsIgnoreCase("SaveSurveyLocation")) {
				saveSurveyLocation(exchange, params);
				return;
			} else if (name.equalsIgnoreCase("GetLocationHistoryJson")) {
				locationHistory(exchange, params);
				return;
			}
		} else if (service.equalsIgnoreCase("Survey")) {
			if (name.equalsIgnoreCase("UploadSurveyFile")) {
				uploadSurveyFile(exchange, params, upload);
				return;
			} else if (name.equalsIgnoreCase("ListSurveyFile")) {
				listSurveyFiles(exchange, params);
				return;
			} else if (name.equalsIgnoreCase("DownloadFile")) {
				File dir = uploadDir(param(params, "app_id"));
				String fileName = safeName(param(params, "fileName"));
				sendFile(exchange, dir == null || fileName == null ? null : new File(dir, fileName));
				return;
			}
		}
		sendFile(exchange, staticFile(segments));
	}

	private void applicationInfo(HttpExchange exchange) throws IOException {
		String text = readJsonText(new File(folder, "application_info.json"));
		if (text == null) {
			send(exchange, 404, "text/plain", bytes("not found"));
			return;
		}
		JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
		JsonObject info = answer.has("customer_info") && answer.get("customer_info").isJsonObject()
				? answer.getAsJsonObject("customer_info") : new JsonObject();
		// The licence server always refuses: blocked, expired, modules off, no key.
		info.addProperty("is_blocked", true);
		info.addProperty("is_blocked_single", true);
		info.addProperty("is_expired", true);
		info.addProperty("is_survey", false);
		info.addProperty("is_photo_allowed", false);
		info.addProperty("is_bluetooth_printer", false);
		info.addProperty("is_allowupdate", false);
		info.addProperty("activationkey_mobile", "");
		info.addProperty("activationkey_desktop", "");
		answer.add("customer_info", info);
		if (!answer.has("customer_assembly"))
			answer.add("customer_assembly", new JsonArray());
		if (!answer.has("assemblly_parts"))
			answer.add("assemblly_parts", new JsonArray());
		sendJson(exchange, gson.toJson(answer));
	}

	private synchronized void appDownloadsEntry(HttpExchange exchange, Map<String, String> params) throws IOException {
		appendLine(new File(folder, "app_downloads_entries.txt"), gson.toJson(params));
		appDownloadsEntries.add(new LinkedHashMap<String, String>(params));
		send(exchange, 200, "application/json; charset=utf-8", bytes("true"));
	}

	private synchronized void saveSurveyLocation(HttpExchange exchange, Map<String, String> params) throws IOException {
		JsonObject location = new JsonObject();
		try {
			location.addProperty("appId", nullToEmpty(param(params, "appId")));
			location.addProperty("deviceId", nullToEmpty(param(params, "deviceId")));
			location.addProperty("latitude", Double.parseDouble(param(params, "latitude")));
			location.addProperty("longitude", Double.parseDouble(param(params, "longitude")));
			location.addProperty("updated_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		} catch (Exception ex) {
			send(exchange, 400, "application/json; charset=utf-8", bytes("false"));
			return;
		}
		appendLine(new File(folder, "saved_locations.txt"), gson.toJson(location));
		savedLocations.add(location);
		send(exchange, 200, "application/json; charset=utf-8", bytes("true"));
	}

	private synchronized void locationHistory(HttpExchange exchange, Map<String, String> params) throws IOException {
		JsonArray answer = new JsonArray();
		String text = readJsonText(new File(folder, "location_history.json"));
		if (text != null)
			answer.addAll(JsonParser.parseString(text).getAsJsonArray());
		String appId = nullToEmpty(param(params, "appId"));
		String deviceId = nullToEmpty(param(params, "deviceId"));
		for (JsonObject saved : savedLocations) {
			if (saved.get("appId").getAsString().equals(appId) && saved.get("deviceId").getAsString().equals(deviceId)) {
				JsonObject location = new JsonObject();
				location.add("latitude", saved.get("latitude"));
				location.add("longitude", saved.get("longitude"));
				location.add("updated_datetime", saved.get("updated_datetime"));
				answer.add(location);
			}
		}
		sendJson(exchange, gson.toJson(answer));
	}

	private void uploadSurveyFile(HttpExchange exchange, Map<String, String> params, Upload upload) throws IOException {
		String fileName = upload == null ? null : safeName(upload.fileName);
		File dir = uploadDir(param(params, "app_id"));
		JsonObject answer = new JsonObject();
		if (fileName == null || dir == null) {
			answer.addProperty("Message", "Upload Failed : No File Received");
			send(exchange, 400, "application/json; charset=utf-8", bytes(gson.toJson(answer)));
			return;
		}
		dir.mkdirs();
		Files.write(new File(dir, fileName).toPath(), upload.content);
		answer.addProperty("Message", "File Uploaded Successfully : " + fileName);
		sendJson(exchange, gson.toJson(answer));
	}

	private void listSurveyFiles(HttpExchange exchange, Map<String, String> params) throws IOException {
		JsonArray answer = new JsonArray();
		File dir = uploadDir(param(params, "app_id"));
		String[] names = dir == null ? null : dir.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				if (new File(dir, name).isFile()) {
					JsonObject file = new JsonObject();
					file.addProperty("fileName", name);
					answer.add(file);
				}
			}
		}
		sendJson(exchange, gson.toJson(answer));
	}

	private File uploadDir(String appId) {
		String safe = safeName(appId);
		return safe == null ? null : new File(new File(folder, "uploads"), safe);
	}

	private File staticFile(List<String> segments) {
		File file = new File(folder, "files");
		for (String s : segments) {
			if (s.equals(".") || s.equals("..") || s.contains("\\"))
				return null;
			file = new File(file, s);
		}
		return segments.isEmpty() ? null : file;
	}

	/** A plain file name (no folders), or null. */
	private static String safeName(String name) {
		if (name == null)
			return null;
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
		if (name.isEmpty() || name.equals(".") || name.equals(".."))
			return null;
		return name;
	}

	// ---- answers

	private void sendJsonFile(HttpExchange exchange, File file) throws IOException {
		String text = readJsonText(file);
		if (text == null)
			send(exchange, 404, "text/plain", bytes("not found"));
		else
			sendJson(exchange, text);
	}

	private void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", bytes(json));
	}

	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (file == null || !file.isFile()) {
			send(exchange, 404, "text/plain", bytes("not found"));
			return;
		}
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".zip") ? "application/zip"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".png") ? "image/png"
				: name.endsWith(".json") ? "application/json"
				: "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---- requests

	/** Query parameters, read leniently: values are not encoded by the app, only %XX is decoded. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(percentDecode(key), percentDecode(value));
		}
		return params;
	}

	/**
	 * Decodes %XX escapes; the rest is taken as the request line's bytes (the JDK server reads
	 * them as ISO-8859-1), and the result is read as UTF-8.
	 */
	private static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
			} else {
				out.write(in[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}

	/** The value of a parameter, its name matched without regard to case. */
	private static String param(Map<String, String> params, String name) {
		for (Map.Entry<String, String> e : params.entrySet())
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		return null;
	}

	/** The file part of a multipart body. */
	private static class Upload {
		String fileName;
		byte[] content;
	}

	/**
	 * Reads a multipart/form-data body: its text fields go into params, its file part (the one
	 * named "uploaded", else the first) is returned; null when there is none.
	 */
	private static Upload readMultipart(HttpExchange exchange, Map<String, String> params) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? null : headerParam(type, "boundary");
		if (boundary == null || !type.toLowerCase().startsWith("multipart/"))
			return null;

		byte[] crlf = "\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Upload upload = null;
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0)
			return null;
		pos += delimiter.length;
		// After each delimiter: "--" ends the body, otherwise a line break, the part's headers,
		// a blank line and the part's data up to the next delimiter.
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int lineEnd = indexOf(body, crlf, pos);
			int headersEnd = lineEnd < 0 ? -1 : indexOf(body, blankLine, lineEnd);
			if (headersEnd < 0)
				break;
			int dataStart = headersEnd + blankLine.length;
			int dataEnd = indexOf(body, nextDelimiter, dataStart);
			if (dataEnd < 0)
				break;
			String disposition = null;
			if (headersEnd > lineEnd) {
				String headers = new String(body, lineEnd + 2, headersEnd - lineEnd - 2, StandardCharsets.UTF_8);
				for (String header : headers.split("\r\n"))
					if (header.toLowerCase().startsWith("content-disposition:"))
						disposition = header;
			}
			byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
			String name = disposition == null ? null : headerParam(disposition, "name");
			String fileName = disposition == null ? null : headerParam(disposition, "filename");
			if (fileName != null) {
				if (upload == null || "uploaded".equals(name)) {
					upload = new Upload();
					upload.fileName = fileName;
					upload.content = data;
				}
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = dataEnd + nextDelimiter.length;
		}
		return upload;
	}

	/** A parameter of a header value such as boundary=... or name="...". */
	private static String headerParam(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = part.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
					value = value.substring(1, value.length() - 1);
				return value;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- files

	private String readJsonText(File file) throws IOException {
		if (!file.isFile())
			return null;
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		return text.replace("${server}", getBaseUrl());
	}

	private static List<String> readLines(File file) {
		if (!file.isFile())
			return Collections.emptyList();
		try {
			List<String> lines = new ArrayList<String>();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					lines.add(line);
			return lines;
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void appendLine(File file, String line) throws IOException {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes(line + "\n"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int c;
		while ((c = is.read(buf)) != -1)
			bos.write(buf, 0, c);
		return bos.toByteArray();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
