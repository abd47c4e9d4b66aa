/*
 * Lists the reports waiting in the local verification table and sends one to the server in two
 * steps. A tap hands the report code to verifikasi, which stores it in KD_LAP and asks for
 * confirmation. On Ya, Cek posts the road code and coordinates to the cek address, and only a
 * result containing 1 starts Kirim, which posts the full report to simpan. On a success result,
 * Kirim deletes the row from the verification table; when the reply can't be parsed, it moves the
 * row into the upload table instead. Kirim then closes the screen, while Cek's other outcomes
 * leave it open.
 */
package com.selmetix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifActivity extends ActionBarActivity {

	SimpleAdapter adapter;
	ListView list;
	TextView user;
	/**
	 * Base address from Config; Cek appends "cek" to it and Kirim appends "simpan".
	 */
	String url_jalan="";
	/**
	 * Code of the report tapped last; verifikasi sets it, and ToJsonCek, ToJson and
	 * Kirim.onPostExecute read it.
	 */
	String KD_LAP="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verif);
		
		user= (TextView) findViewById(R.id.lbl_user);
		Config cfg=new Config();
		url_jalan=cfg.geturl_lapor();
		
		list = (ListView)findViewById(R.id.listhome);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are the maps built in getLaporan, so the cast holds and the KD_LAPOR key
				// is present.
				HashMap<String, String> picked = 
						(HashMap<String, String>) list.getItemAtPosition(position);
				String kd_lapor=picked.get("KD_LAPOR").toString();
				verifikasi(kd_lapor);
			}
			
		});
		getLaporan();
		
		DbClass db=new DbClass(this);
		db.open();
		user.setText("Pengguna: "+db.getNmUserAktif());
		db.close();
	}
	
	@Override  
	public void onResume(){
	    super.onResume();
	    // Reloads the verification table each time the screen comes back to the front.
	    getLaporan();
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same column layout as the upload list: 0 is the code, 3 the road name, 8 the status and 9
	 * the text shown as KIRIM. A failure shows a toast and skips buat_list.
	 */
	void getLaporan() {

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		try {
			DbClass db=new DbClass(this);
			db.open();
			ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_verif();
			db.close();
			for(int i=0; i < obj.size(); i++) {
				Map<String, String> maps = new HashMap<String, String>();
				ArrayList<Object> prov = obj.get(i);
				maps.put("KD_LAPOR",prov.get(0).toString());
				maps.put("NM_JALAN", prov.get(3).toString());
				maps.put("STATUS", prov.get(8).toString());
				maps.put("KIRIM", prov.get(9).toString());
				data.add(maps);
				
			}
			
			buat_list(data);
			
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "Error: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	void buat_list(List<Map<String, String>> data) {
		// Road name on the first line and the column-9 text on the second; the other keys serve
		// only the click handler.
		adapter = new SimpleAdapter(this, data,
				android.R.layout.simple_expandable_list_item_2, new String[] {
						"NM_JALAN", "KIRIM"}, new int[] {
						android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);

	}
	
	void msg(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.verif, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.kembali) {
			finish();
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	void verifikasi(String KD_LAPOR){
		KD_LAP=KD_LAPOR;
		DbClass db=new DbClass(getBaseContext());
		db.open();
		// If the tapped code no longer has a row, get(0) throws.
		ArrayList<ArrayList<Object>> obj=db.get_D_Laporan_verif(KD_LAPOR);
		db.close();
		String Jalan = obj.get(0).get(3).toString();
		String Keterangan = obj.get(0).get(9).toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Apakah anda akan mengirim laporan jalan "+Jalan+"?").setMessage("Kondisi jalan "+Keterangan)
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The screen stays for the dialogs of Cek and Kirim; Kirim closes it when it ends.
						new Cek().execute(url_jalan + "cek");
					}
				})
				.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();

	}
	
	/**
	 * Builds the smaller body for the cek call: only the road code (column 2) and the coordinates
	 * (columns 6 and 7), wrapped as {"akses":"123","lapor":{...}}. Later rows overwrite earlier
	 * keys, and with no row "lapor" is empty.
	 */
	String ToJsonCek() {
		String js = "";
		DbClass db=new DbClass(this);
		db.open();
		ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_verif(KD_LAP);
		JSONObject lapor = new JSONObject();
		for (int i = 0; i < obj.size(); i++) {
			ArrayList<Object> lp = obj.get(i);
			try {
				lapor.put("kd_jalan",lp.get(2).toString());
				lapor.put("longitude", lp.get(6).toString());
				lapor.put("latitude", lp.get(7).toString());
				
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(),
						"Error: laporan !" + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			} 
		}
		db.close();
		try {
			JSONObject laporObj= new JSONObject();
			laporObj.put("akses","123");
			laporObj.put("lapor",lapor);
			js=laporObj.toString();

		} catch (JSONException e) {
			Toast.makeText(getBaseContext(), "Error: all !" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return js;
	}
	
	/**
	 * Builds the full body for simpan from the verification table the same way, adding the user
	 * code (column 1), the photo value (column 5) and the condition text (column 9).
	 */
	String ToJson() {
		String js = "";
		DbClass db=new DbClass(this);
		db.open();
		ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_verif(KD_LAP);
		JSONObject lapor = new JSONObject();
		for (int i = 0; i < obj.size(); i++) {
			ArrayList<Object> lp = obj.get(i);
			try {
				lapor.put("kd_jalan",lp.get(2).toString());
				lapor.put("kd_user",lp.get(1).toString());
				lapor.put("foto", lp.get(5).toString());
				lapor.put("longitude", lp.get(6).toString());
				lapor.put("latitude", lp.get(7).toString());
				lapor.put("keterangan", lp.get(9).toString());
				
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(),
						"Error: laporan !" + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			} 
		}
		db.close();
		try {
			JSONObject laporObj= new JSONObject();
			laporObj.put("akses","123");
			laporObj.put("lapor",lapor);
			js=laporObj.toString();

		} catch (JSONException e) {
			Toast.makeText(getBaseContext(), "Error: all !" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return js;
	}
	
	/**
	 * First of the two steps; its onPostExecute starts Kirim, so the two requests run one after
	 * the other.
	 */
	private class Cek extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(VerifActivity.this);

		String data = "";
		private String Error = null;
		String hasilAPI;
		/**
		 * As a field initialiser, this runs ToJsonCek when new Cek() is built in the Ya handler,
		 * which is after verifikasi has set KD_LAP.
		 */
		String params = ToJsonCek();

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
			
			try {
				// Only the key goes through URLEncoder; params is appended exactly as ToJsonCek
				// built it.
				data += "&" + URLEncoder.encode("DATA", "UTF-8") + "=" + params;
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
		}

		@Override
		protected Void doInBackground(String... u) {
			try {
				URL url = new URL(u[0]);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing space, so a two-line reply "a" and "b" becomes "a
					// b ".
					sb.append(line + " ");
				}
				// hasilAPI stays null if the request fails before this line.
				hasilAPI = sb.toString();
			}

			catch (IOException io) {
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
			DbClass db = new DbClass(VerifActivity.this);
			try {
				
				JSONObject JO = new JSONObject(hasilAPI);
				String code = JO.getString("result");
				String pesan = JO.getString("msg");
				// This is a substring test, so "1" or "10" both start Kirim. Cek's own dialog is
				// dismissed just after, and Kirim shows its own dialog.
				if (code.contains("1")) {
					new Kirim().execute(url_jalan + "simpan");
				} else if(code.contains("0")){
					msg(pesan);
				}
				Dialog.dismiss();
			} catch (Exception e) {
				// Reached when the reply is missing or lacks result or msg; no finish call
				// follows, so the screen stays open for another try.
				Dialog.dismiss();
				msg("Laporan gagal diverifikasi!");
			}

		}

	}

	/**
	 * Second step, started only from Cek.onPostExecute after a success result.
	 */
	private class Kirim extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(VerifActivity.this);

		String data = "";
		String hasilAPI;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
			
			try {
				// Here the JSON value is URL-encoded too, so for example "{" becomes "%7B".
				data += "&" + URLEncoder.encode("DATA", "UTF-8") + "=" + URLEncoder.encode(ToJson(), "UTF-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
		}

		@Override
		protected Void doInBackground(String... u) {
			try {
				URL url = new URL(u[0]);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());

				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing space before the parse.
					sb.append(line + " ");
				}
				// hasilAPI stays null if the request fails before this line.
				hasilAPI = sb.toString();
			}

			catch (IOException io) {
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
			DbClass db = new DbClass(VerifActivity.this);
			String user = "";
			String kd_jalan = "";
			String nm_jalan = "";
			String ft = "";
			String ln = "";
			String lt = "";
			String sts = "";
			String ket = "";
			String pesan="";
			try {
				
				JSONObject JO = new JSONObject(hasilAPI);
				String code = JO.getString("result");
				pesan = JO.getString("msg");
				// This is a substring test: "1" or "10" shows the message and deletes the row from
				// the verification table.
				if (code.contains("1")) {
					
					msg(pesan);
					db.open();
					db.hapus_D_Laporan_verif(KD_LAP);
					db.close();
				} else {
					// This tests the whole reply text, not code; the row stays in the verification
					// table either way.
					if(hasilAPI.contains("0")){
						msg(pesan);
					}
					
				}
				
			
				Dialog.dismiss();
	
			} catch (Exception e) {
				// sending failed: move the report into the upload queue
				try {
					
					// Reads the columns of the row for KD_LAP. pesan keeps the server message only
					// if it was read before the failure, else it is "".
					db.open();
					ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_verif(KD_LAP);
					for (int i = 0; i < obj.size(); i++) {
						ArrayList<Object> prov = obj.get(i);
						user = prov.get(1).toString();
						kd_jalan = prov.get(2).toString();
						nm_jalan = prov.get(3).toString();
						ft = prov.get(5).toString();
						ln = prov.get(6).toString();
						lt = prov.get(7).toString();
						sts = prov.get(8).toString();
						ket = prov.get(9).toString();
					}
					db.close();
				} catch (Exception r) {
					Toast.makeText(getBaseContext(),
							"Error: " + r.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				db.open();
				// Writes the copied fields into the upload table that UploadActivity lists. The
				// fields are "" if no row matched or the read failed.
				db.Add_d_laporan_upload(KD_LAP, user,kd_jalan, nm_jalan, ft, ln, lt, sts, ket);
				db.close();
				db.open();
				// The delete runs after the add, so the row leaves the verification table only
				// once the copy call has returned.
				db.hapus_D_Laporan_verif(KD_LAP);
				db.close();
				Dialog.dismiss();
				msg(pesan);
				
			}
			// Runs after every Kirim outcome, so the screen closes once the full report has been
			// tried.
			finish();

		}

	}

}
