/*
 * Shows one report's detail screen (street name, description and a Base64 photo, all taken from
 * the launching intent) together with a chat thread for that report, which is kept in a local
 * database and matched against a server. On create it fills the header, draws the stored chat,
 * then starts a poll: every 10 seconds sync_chat posts the report code and compares the server's
 * message count with the local count. When the counts differ, sync_lokal posts the stored chat
 * codes, passes each returned row to Add_d_chat and redraws the list. The button posts the typed
 * text through send, which starts another count check when it ends.
 */
package com.selmetix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DetailActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Overwritten with the intent's KD_LAPOR extra each time ambil_kd runs.
	 */
	String KD_LAP = "";
	String NM_JALAN = "";
	String KETERANGAN = "";
	String kode = "";
	/**
	 * Base URL from Config; the endpoint names sync_chat, sync_full and kirim_chat are appended to
	 * it with no separator added.
	 */
	String url_tampilChat = "";
	TextView lbl_jalan, lbl_keterangan;
	EditText ed;
	ImageView imgv;
	ListView list;
	SimpleAdapter adapter;
	Button btn_hapus;

	/**
	 * Shared connection used only by ToJsonSync; the other database readers open and close their
	 * own DbClass instance.
	 */
	DbClass db = new DbClass(this);

	/**
	 * Opens a fresh connection, reads the active user name and closes it, so the name is re-read
	 * on every send.
	 */
	String GetUser() {
		String user = "";
		DbClass us = new DbClass(this);
		us.open();
		user = us.getUserAktif();
		us.close();
		return user;
	}

	String GetUserChat() {
		String user = "";
		DbClass us = new DbClass(this);
		us.open();
		user = us.getUserChat(ambil_kd());
		return user;
	}

	/**
	 * Re-reads the extra on every call; with no extras getExtras returns null and this throws,
	 * which ambilKdLaporan and getChat each catch for their own call.
	 */
	String ambil_kd() {
		KD_LAP = getIntent().getExtras().getString("KD_LAPOR");
		return KD_LAP;
	}

	/**
	 * A missing extra or an undecodable photo only produces a toast, and onCreate carries on with
	 * the remaining setup.
	 */
	void ambilKdLaporan() {
		try {
			ambil_kd();
			tampil();
		} catch (Exception e) {
			Toast.makeText(DetailActivity.this,
					"Kode Laporan Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		lbl_jalan = (TextView) findViewById(R.id.lbl_jalan);
		lbl_keterangan = (TextView) findViewById(R.id.lbl_keterangan);
		list = (ListView) findViewById(R.id.listchat);
		imgv = (ImageView) findViewById(R.id.img_detail);
		ed = (EditText) findViewById(R.id.editText1);

		// The views must be bound first, since tampil and getChat write into them.
		ambilKdLaporan();
		getChat();
		// The URL has to be set before sync_awal builds its request; getChat reads only the
		// database, so it can run earlier.
		Config cfg = new Config();
		url_tampilChat = cfg.geturl_lapor();

		sync_awal();
		// The first check has just run, so the repeating poll begins one interval later.
		handler.postDelayed(runnable, 10000);

		btn_hapus = (Button) findViewById(R.id.btn_hapus);
		btn_hapus.setOnClickListener(this);
	}

	/**
	 * Base64.decode throws IllegalArgumentException on malformed text; bytes that are not an image
	 * make decodeByteArray return null, which leaves the ImageView empty.
	 */
	public Bitmap convertToBitmap(String b64) {
		byte[] imageAsBytes = Base64.decode(b64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(imageAsBytes, 0,
				imageAsBytes.length);
	}

	/**
	 * Builds {"akses":"123","lapor":{"kd_lap":code,"kd_chat":"'X'"}}, where X is whatever
	 * ambil_kd_Chat returns, wrapped in single quotes: for abc the value becomes 'abc'. If JSON
	 * building fails, a toast appears and the result may be "".
	 */
	String ToJsonSync() {
		String js = "";
		JSONObject Sync = new JSONObject();
		String kd_chat = "", hasil_kd = "";
		db.open();
		kd_chat = db.ambil_kd_Chat(ambil_kd());
		hasil_kd = "'" + kd_chat + "'";
		try {
			Sync.put("kd_lap", ambil_kd());
			Sync.put("kd_chat", hasil_kd);
		} catch (JSONException e) {
			Toast.makeText(getBaseContext(),
					"Error: Buat Json Kode Chat!" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		db.close();

		try {
			JSONObject laporObj = new JSONObject();
			laporObj.put("akses", "123");
			laporObj.put("lapor", Sync);

			js = laporObj.toString();
		} catch (JSONException e) {
			Toast.makeText(getBaseContext(), "Error: all !" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		return js;

	}

	/**
	 * Same envelope as ToJsonSync, with the typed text, the active user and the report code under
	 * "lapor". It reads the EditText, so it must run on the UI thread.
	 */
	String ToJson() {
		String js = "";
		JSONObject lapor = new JSONObject();
		try {
			lapor.put("content", ed.getText().toString());
			lapor.put("nm_user", GetUser());
			lapor.put("kd_lap_mas", ambil_kd());
		} catch (JSONException e) {
			Toast.makeText(getBaseContext(),
					"Error: laporan !" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		try {
			JSONObject laporObj = new JSONObject();
			laporObj.put("akses", "123");
			laporObj.put("lapor", lapor);

			js = laporObj.toString();
		} catch (JSONException e) {
			Toast.makeText(getBaseContext(), "Error: all !" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		return js;

	}

	/**
	 * Reads the KETERANGAN, NM_JALAN and FOTO extras; the photo is decoded after both labels are
	 * set, so a bad photo still leaves the text shown.
	 */
	void tampil() {
		Bundle bu = getIntent().getExtras();
		lbl_keterangan.setText(bu.getString("KETERANGAN"));
		lbl_jalan.setText(bu.getString("NM_JALAN"));
		imgv.setImageBitmap(convertToBitmap(bu.getString("FOTO")));
	}

	private Handler handler = new Handler();
	// Polls the server for new chat messages every 10 seconds
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			sync_awal();
			// Re-posting itself keeps the poll going until onDestroy removes the callback.
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	protected void onDestroy() {
		// the poll ends with the screen
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	void sync_awal() {
		new sync_chat().execute(url_tampilChat + "sync_chat");
	}

	void sync_full() {
		new sync_lokal().execute(url_tampilChat + "sync_full");
	}

	/**
	 * Each database row is read as [kd_chat, user, report code, content]; only ID_USER and CONTENT
	 * are bound to the name and message_body views. Any exception, such as a null column, shows a
	 * toast and leaves the previous adapter in place.
	 */
	void getChat() {
		List<Map<String, String>> array = new ArrayList<Map<String, String>>();

		try {
			// A local instance that shadows the field, so this reload never touches the connection
			// ToJsonSync uses.
			DbClass db = new DbClass(this);
			db.open();
			ArrayList<ArrayList<Object>> obj = db.get_D_Chat(ambil_kd());
			db.close();

			for (int i = 0; i < obj.size(); i++) {
				Map<String, String> maps = new HashMap<String, String>();
				ArrayList<Object> prov = obj.get(i);
				String kdchat = prov.get(0).toString();
				String user = prov.get(1).toString();
				String kdLap = prov.get(2).toString();
				String content = prov.get(3).toString();
				maps.put("KD_CHAT", kdchat);
				maps.put("ID_USER", user);
				maps.put("KD_LAP_MASYARAKAT", kdLap);
				maps.put("CONTENT", content);

				array.add(maps);
			}

			adapter = new SimpleAdapter(this, array, R.layout.their_message,
					new String[] { "ID_USER", "CONTENT" }, new int[] {
							R.id.name, R.id.message_body });

			list.setAdapter(adapter);
			// Jumps to the last row so the newest message is visible.
			list.setSelection(array.size() - 1);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "Error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	private void kirim() {
		// Only an exactly empty string is rejected; text made only of spaces is still sent.
		if (!ed.getText().toString().equals("")) {
			send send_data = new send();
			send_data.execute(url_tampilChat + "kirim_chat");

		} else {
			Toast.makeText(getBaseContext(), "Text Masih Kosong!!!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.kembali) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts one chat message. The body is prepared in onPreExecute because ToJson reads the
	 * EditText, which doInBackground may not touch.
	 */
	private class send extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(DetailActivity.this);
		String data = "";
		String hasilAPI;

		@Override
		protected void onPreExecute() {
			// NOTE: You can call UI Element here.

			// Start Progress Dialog (Message)

			Dialog.setMessage("Please wait..");
			Dialog.show();

			// The body has the form "&DATA=" followed by the URL-encoded JSON; an encoding failure
			// is only printed, and the request then goes out with an empty body.
			try {
				// Set Request parameter
				data += "&" + URLEncoder.encode("DATA", "UTF-8") + "="
						+ URLEncoder.encode(ToJson(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(String... urls) {

			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				// Reading getInputStream below is what completes the request and brings back the
				// reply.
				wr.write(data);
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + " ");
				}

				// Append Server Response To Content String
				hasilAPI = sb.toString();

			} catch (Exception ex) {
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(),
								"Gagal request dari server", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Close progress dialog

			sync_awal();
			Dialog.dismiss();

			// a failed request leaves the message for another try
			if (hasilAPI != null) {
				ed.setText("");
			}

		}
	};

	/**
	 * Compares the server's message count for this report with the local count and calls sync_full
	 * only when they differ.
	 */
	private class sync_chat extends AsyncTask<String, Void, Void> {
		private String C_lokal = "";
		private String C_online = "";
		private String Error = "";
		String data = "", Count = "";

		@Override
		protected void onPreExecute() {
			try {

				// The body is "&KD_LAP=" followed by the report code as read from the intent.
				data += "&" + URLEncoder.encode("KD_LAP", "UTF-8") + "="
						+ ambil_kd();

			} catch (UnsupportedEncodingException e) {
				Toast.makeText(getBaseContext(), "disana", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected Void doInBackground(String... urls) {
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + " ");
				}

				// Append Server Response To Content String
				C_online = sb.toString();

			} catch (IOException ex) {
				// C_online stays "" here, so onPostExecute's parse also fails and both toasts
				// appear.
				Error = "Gagal request dari server";
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), Error,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			try {

				DbClass db = new DbClass(DetailActivity.this);

				db.open();
				// Both counts are compared as strings: local "5" with server "5" skips the fetch,
				// while "5" with "6" triggers it.
				C_lokal = db.hitung_chat(ambil_kd());
				db.close();

				JSONObject jsonResponse = new JSONObject(C_online);
				JSONArray jsonMainNode = jsonResponse.getJSONArray("result");

				// With several result entries, Count ends as the last entry's value; an empty
				// array leaves Count "", which differs from any non-empty local count and so
				// starts a fetch.
				for (int i = 0; i < jsonMainNode.length(); i++) {
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

					Count = jsonChildNode.getString("count");

				}

				// Fetch the full chat only when the local count differs from the server's
				if (!Count.equals(C_lokal)) {
					sync_full();
				}
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), "disini", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Downloads chat rows for this report, hands each one to Add_d_chat, then redraws the list
	 * from the database.
	 */
	private class sync_lokal extends AsyncTask<String, Void, Void> {
		private String Content;
		private String Error = null;
		String data = "";

		@Override
		protected void onPreExecute() {

			try {

				// The body is "&DATA=" followed by the ToJsonSync JSON, which carries the locally
				// known chat codes.
				data += "&" + URLEncoder.encode("DATA", "UTF-8") + "="
						+ ToJsonSync();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(String... urls) {
			try {

				// Defined URL where to send data
				URL url = new URL(urls[0]);

				// Send POST data request

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the server response

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				// Read Server Response
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + " ");
				}

				// Append Server Response To Content String
				Content = sb.toString();

			} catch (IOException ex) {
				// Content stays null on failure, so parsing in onPostExecute throws, and its broad
				// catch shows the toast.
				Error = "Gagal request dari server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			try {
				JSONObject jsonResponse = new JSONObject(Content);
				JSONArray jsonMainNode = jsonResponse.getJSONArray("result");

				String KD_CHAT, KD_LAP_MASYARAKAT, ID_USER, CONTENT;

				DbClass db = new DbClass(DetailActivity.this);
				db.open();

				for (int i = 0; i < jsonMainNode.length(); i++) {
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

					KD_CHAT = jsonChildNode.getString("kd_chat");
					KD_LAP_MASYARAKAT = jsonChildNode
							.getString("kd_lap_masyarakat");
					ID_USER = jsonChildNode.getString("id_user");
					CONTENT = jsonChildNode.getString("content");
					// Every field must be present in each row; a missing key throws and stops the
					// loop at that row.
					db.Add_d_chat(KD_CHAT, KD_LAP_MASYARAKAT, ID_USER, CONTENT);
				}

				db.close();
				// The list is rebuilt from the database rather than from the response, so it shows
				// what was actually stored.
				getChat();
			} catch (Exception e) {
				Toast.makeText(getBaseContext(),
						"Error: JS " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onClick(View btn) {
		// Only btn_hapus is handled, and it sends the typed message; any exception from kirim is
		// shown as a toast.
		if (btn == btn_hapus) {
			try {
				kirim();
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
