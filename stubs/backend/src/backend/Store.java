/*
 * Part of the backend replacement (stubs/backend): the server's in-memory state. Every
 * *.json file of the data folder is one JSON object; each array in it is a table of rows
 * (rows of the same table from several files are joined), each other value is kept in misc.
 * The server runs every request while holding this store's lock.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Store {
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	public final Map<String, Object> misc = new LinkedHashMap<String, Object>();

	/** Drops every row and value, as before the first load. */
	public synchronized void clear() {
		tables.clear();
		misc.clear();
	}

	@SuppressWarnings("unchecked")
	public synchronized void load(Path dir) throws IOException {
		List<Path> files;
		try (Stream<Path> list = Files.list(dir)) {
			files = list.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
		}
		for (Path f : files) {
			Map<String, Object> top = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
			for (Map.Entry<String, Object> e : top.entrySet()) {
				if (e.getValue() instanceof List)
					for (Object row : (List<Object>) e.getValue())
						table(e.getKey()).add((Map<String, Object>) row);
				else
					misc.put(e.getKey(), e.getValue());
			}
		}
	}

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
	}

	/** The first row whose column equals the value, compared as text; null if none. */
	public synchronized Map<String, Object> find(String table, String column, Object value) {
		for (Map<String, Object> row : table(table))
			if (str(row.get(column)).equals(str(value)))
				return row;
		return null;
	}

	public synchronized List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> p) {
		return table(table).stream().filter(p).collect(Collectors.toList());
	}

	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		table(table).add(row);
		return row;
	}

	/** One more than the largest numeric value of the column, as text. */
	public synchronized String nextId(String table, String column) {
		long max = 0;
		for (Map<String, Object> row : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(str(row.get(column))));
			} catch (NumberFormatException e) {
				// a non-numeric id takes no part
			}
		}
		return String.valueOf(max + 1);
	}

	/** The rows from offset "start" on, at most "row" of them (all when row is absent or 0). */
	public static <T> List<T> page(List<T> rows, Request r) {
		int start = Math.max(0, r.num("start", 0)), row = r.num("row", 0);
		if (start >= rows.size())
			return new ArrayList<T>();
		int end = row > 0 ? Math.min(rows.size(), start + row) : rows.size();
		return new ArrayList<T>(rows.subList(start, end));
	}

	/** A shallow copy of a row without the given columns. */
	public static Map<String, Object> copy(Map<String, Object> row, String... without) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(row);
		for (String k : without)
			m.remove(k);
		return m;
	}

	public static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** The current time in Unix seconds, as text. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
