/*
 * Part of the backend replacement (stubs/backend): one request to the server. Parameters are
 * merged from the query string and a form-urlencoded or multipart/form-data body (UTF-8); file
 * parts are saved in the server's upload folder and served under /files/.
 */
package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class Request {
	/** A file part of a multipart body, kept in the upload folder. */
	public static class Upload {
		public String field, fileName, name, url;
		public Path path;
		public long size;
	}

	public final String method, path, host;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	/** The user whose current session_key the request carries, or null. */
	public Map<String, Object> user;

	Request(HttpExchange ex, String path, Path uploadDir) throws IOException {
		this.method = ex.getRequestMethod();
		this.path = path;
		String h = ex.getRequestHeaders().getFirst("Host");
		this.host = h != null && !h.isEmpty() ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, type, uploadDir);
		else if (body.length > 0 && (type.isEmpty() || type.toLowerCase().contains("x-www-form-urlencoded")))
			form(new String(body, StandardCharsets.ISO_8859_1));
	}

	/** The parameter's value, "" when absent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	public int num(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Upload file(String field) {
		return files.get(field);
	}

	private void form(String raw) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.-]+)", Pattern.CASE_INSENSITIVE);

	private void multipart(byte[] body, String type, Path uploadDir) throws IOException {
		Matcher bm = BOUNDARY.matcher(type);
		if (!bm.find())
			return;
		// ISO-8859-1 maps each byte to one char, so indexes into the text are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
		int at = text.indexOf(delim);
		while (at >= 0) {
			int partStart = at + delim.length();
			if (text.startsWith("--", partStart))
				break;
			int next = text.indexOf("\r\n" + delim, partStart);
			if (next < 0)
				break;
			int headEnd = text.indexOf("\r\n\r\n", partStart);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, partStart, headEnd - partStart, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			Matcher nm = NAME.matcher(head), fm = FILENAME.matcher(head);
			if (nm.find()) {
				if (fm.find()) {
					Upload u = new Upload();
					u.field = nm.group(1);
					u.fileName = fm.group(1);
					String ext = u.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
					u.name = UUID.randomUUID().toString().replace("-", "") + ext;
					u.path = uploadDir.resolve(u.name);
					Files.write(u.path, java.util.Arrays.copyOfRange(body, from, next));
					u.size = next - from;
					u.url = "http://" + host + "/files/" + u.name;
					files.put(u.field, u);
				} else {
					Matcher cm = CHARSET.matcher(head);
					Charset cs = cm.find() && Charset.isSupported(cm.group(1)) ? Charset.forName(cm.group(1)) : StandardCharsets.UTF_8;
					params.put(nm.group(1), new String(body, from, next - from, cs));
				}
			}
			at = next + 2;
		}
	}
}
