/*
 * Stand-in for the app's server (the addresses in Config), which can't be had here. The tests and
 * the README's start run it in-process on a free port of 127.0.0.1 and point Config's setting
 * selmetix.server at it. Roads and users come from stubs/roads.txt and stubs/users.txt; the
 * reports and chat messages it is sent are kept while it runs, in reports and chats.
 */
package com.selmetix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	public static final String LOGIN = "/v1/login_android/login_android/";
	public static final String LAPOR = "/v1/jalan_android/";

	public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> chats = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final Map<String, String> roads = new LinkedHashMap<String, String>();
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final HttpServer http;

	public StubServer() throws IOException {
		for (String[] f : rows("stubs/roads.txt")) {
			roads.put(f[0], f[1]);
		}
		for (String[] f : rows("stubs/users.txt")) {
			users.put(f[0], new String[] { f[1], f[2] });
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The value for Config's setting selmetix.server. */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(";"));
			}
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer;
		try {
			if (!ex.getRequestMethod().equals("POST") || !body.startsWith("&")) {
				status = 400;
				answer = "POST a form body that starts with &";
			} else if (path.equals(LOGIN)) {
				answer = login(form(body)).toString();
			} else if (path.startsWith(LAPOR)) {
				answer = lapor(path.substring(LAPOR.length()), form(body));
			} else {
				status = 404;
				answer = "no such endpoint";
			}
		} catch (JSONException e) {
			status = 400;
			answer = e.getMessage();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Reads a form body as a web server does: pairs split at '&', each side URL-decoded. */
	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.substring(1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject result(String code, String msg) throws JSONException {
		return new JSONObject().put("result", code).put("msg", msg);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		String[] user = users.get(form.get("USERNAME"));
		if (user == null || !user[0].equals(form.get("PASSWORD"))) {
			return result("0", "Nama pengguna atau kata sandi salah");
		}
		return result("1", "Selamat datang").put("nm_user", user[1]);
	}

	private String lapor(String endpoint, Map<String, String> form) throws JSONException {
		if (endpoint.equals("cari_jalan")) {
			String text = form.get("NM_JALAN").toLowerCase();
			JSONArray found = new JSONArray();
			for (Map.Entry<String, String> road : roads.entrySet()) {
				if (road.getValue().toLowerCase().contains(text)) {
					found.put(new JSONObject().put("kd_jalan", road.getKey()).put("nm_jalan", road.getValue()));
				}
			}
			return new JSONObject().put("tampil", found).toString();
		}
		if (endpoint.equals("sync_chat")) {
			int count = messages(form.get("KD_LAP"), Collections.<String>emptyList()).length();
			return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("count", "" + count))).toString();
		}
		JSONObject data = new JSONObject(form.get("DATA"));
		if (!"123".equals(data.optString("akses"))) {
			return result("0", "Akses ditolak").toString();
		}
		JSONObject lapor = data.getJSONObject("lapor");
		switch (endpoint) {
		case "cek":
			if (!roads.containsKey(lapor.optString("kd_jalan"))) {
				return result("0", "Jalan tidak dikenal, pilih dari daftar").toString();
			}
			if (!isNumber(lapor.optString("longitude")) || !isNumber(lapor.optString("latitude"))) {
				return result("3", "Lokasi belum ada, laporan menunggu verifikasi").toString();
			}
			return result("1", "Laporan lolos cek").toString();
		case "simpan":
			if (!roads.containsKey(lapor.optString("kd_jalan")) || lapor.optString("keterangan").isEmpty()) {
				return result("0", "Laporan ditolak: jalan atau keterangan kosong").toString();
			}
			reports.add(lapor);
			return result("1", "Laporan tersimpan").toString();
		case "sync_full":
			List<String> held = new ArrayList<String>();
			for (String code : lapor.optString("kd_chat").split(",")) {
				held.add(code.replace("'", ""));
			}
			return new JSONObject().put("result", messages(lapor.optString("kd_lap"), held)).toString();
		case "kirim_chat":
			synchronized (chats) {
				chats.add(new JSONObject().put("kd_chat", String.format("C%06d", chats.size() + 1))
						.put("kd_lap_masyarakat", lapor.optString("kd_lap_mas"))
						.put("id_user", lapor.optString("nm_user")).put("content", lapor.optString("content")));
			}
			return result("1", "Pesan terkirim").toString();
		default:
			throw new JSONException("no such endpoint " + endpoint);
		}
	}

	/** The messages of report kdLap whose codes are not in held. */
	private JSONArray messages(String kdLap, List<String> held) {
		JSONArray found = new JSONArray();
		synchronized (chats) {
			for (JSONObject chat : chats) {
				if (chat.optString("kd_lap_masyarakat").equals(kdLap) && !held.contains(chat.optString("kd_chat"))) {
					found.put(chat);
				}
			}
		}
		return found;
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
