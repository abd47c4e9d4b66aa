/*
 * Shows the reports queued in the local upload table and sends one of them to the server when the
 * user asks. onCreate and onResume fill the list through getLaporan and buat_list. A tap passes
 * the report code to verifikasi, which stores it in KD_LAP and asks for confirmation. On Ya, Kirim
 * builds the JSON body from KD_LAP through ToJson and posts it to the simpan address. It then
 * removes the row on a success result, or writes it back when the reply can't be parsed.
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

public class UploadActivity extends ActionBarActivity {

	/**
	 * Replaced by every buat_list call, and onResume notifies the instance that call has just set.
	 */
	SimpleAdapter adapter;
	ListView list;
	TextView user;
	/**
	 * Base address from Config; Kirim appends "simpan" to it.
	 */
	String url_jalan="";
	/**
	 * Code of the report tapped last; verifikasi sets it, and ToJson and Kirim.onPostExecute read
	 * it, so a send always uses the report chosen most recently.
	 */
	String KD_LAP="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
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
	    // Reloads the queue each time the screen comes to the front, so the list shows the table
	    // as it is now.
	    getLaporan();
	    adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each row is a list of columns: index 0 is the report code, 3 the road name, 8 the status and
	 * 9 the text shown as KIRIM. Any failure while reading skips buat_list and only shows a toast,
	 * so the earlier list stays on screen.
	 */
	void getLaporan() {

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		try {
			DbClass db=new DbClass(this);
			db.open();
			ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_upload();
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
		// Each item shows the road name on its first line and the column-9 text on its second;
		// KD_LAPOR and STATUS stay in the map only for the click handler.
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
		getMenuInflater().inflate(R.menu.upload, menu);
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
			// Closes the screen, then falls through to the default handling.
			finish();
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	void verifikasi(String KD_LAPOR){
		KD_LAP=KD_LAPOR;
		DbClass db=new DbClass(getBaseContext());
		db.open();
		// The code comes from a listed row; if that row is gone now, get(0) throws.
		ArrayList<ArrayList<Object>> obj=db.get_D_Laporan_upload(KD_LAPOR);
		db.close();
		// Column 3 is the road name and column 9 the condition text, used in the dialog title and
		// message.
		String Jalan = obj.get(0).get(3).toString();
		String Keterangan = obj.get(0).get(9).toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Apakah anda akan mengirim laporan jalan "+Jalan+"?").setMessage("Kondisi jalan "+Keterangan)
		.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The screen stays for Kirim's dialog; Kirim closes it when it ends.
						new Kirim().execute(url_jalan + "simpan");
					}
				})
				.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();

	}
	
	/**
	 * The database stays open through the loop and is closed after it. With several rows for the
	 * code, put replaces each key, so the last row wins; with none, "lapor" is an empty object.
	 * The result looks like {"akses":"123","lapor":{"kd_jalan":...}}, or "" if building the outer
	 * object fails.
	 */
	String ToJson() {
		String js = "";
		DbClass db=new DbClass(this);
		db.open();
		ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_upload(KD_LAP);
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
	 * A new instance per tap: onPreExecute builds the body on the UI thread, doInBackground posts
	 * it, and onPostExecute acts on the reply on the UI thread.
	 */
	private class Kirim extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(UploadActivity.this);

		String data = "";
		String hasilAPI;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
			
			try {
				// Runs on the UI thread before doInBackground. Key and value go through
				// URLEncoder, giving a body such as "&DATA=%7B%22akses%22%3A%22123%22...".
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
				// Each line gets a trailing space, so a two-line reply "a" and "b" becomes "a b ",
				// which the JSON parser still reads.
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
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
			DbClass db = new DbClass(UploadActivity.this);
			String user = "";
			String kd_jalan = "";
			String nm_jalan = "";
			String ft = "";
			String ln = "";
			String lt = "";
			String sts = "";
			String ket = "";
			String code="";
			String pesan="";
			try {
				
				JSONObject JO = new JSONObject(hasilAPI);
				 code = JO.getString("result");
				pesan = JO.getString("msg");
				// This is a substring test: a result of "1" or "10" counts as success, and the row
				// is deleted from the upload table.
				if (code.contains("1")) {
					
					msg(pesan);
					db.open();
					db.hapus_D_Laporan_upload(KD_LAP);
					db.close();
				} else {
					// This tests the whole reply text, not code, so a 0 anywhere in the reply
					// shows the server message; otherwise nothing is shown.
					if(hasilAPI.contains("0")){
						msg(pesan);
					}

				}
				Dialog.dismiss();
			} catch (Exception e) {
				
				// Reached when the reply is missing or lacks result or msg. The loop copies the
				// columns of the row for KD_LAP. pesan keeps the server message only if it was
				// read before the failure, else it is "".
				try {
					
					db.open();
					ArrayList<ArrayList<Object>> obj = db.get_D_Laporan_upload(KD_LAP);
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
				// The report is written back and stays in the upload queue for the next try.
				// Fields stay "" when no row matched or the read failed.
				db.Add_d_laporan_upload(KD_LAP, user,kd_jalan, nm_jalan, ft, ln, lt, sts, ket);
				db.close();
				Dialog.dismiss();
				msg(pesan);
				
			}
			// Runs on every path, so the screen closes after each send attempt, whatever the
			// outcome.
			finish();

		}

	}

}
