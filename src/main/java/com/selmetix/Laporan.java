/*
 * Lets the user file a street report: they pick a street from a server-backed auto-complete list,
 * take a photo, and send it. Each text edit starts a Sync POST whose JSON reply rebuilds the
 * drop-down. A tap in the drop-down stores the street code in pilihjalan. The camera result is
 * geotagged, scaled, and kept as Base64. On send, the report is saved in DbClass under KD_LAP,
 * then Cek posts street and coordinates to a check endpoint. Only a reply containing "1" starts
 * Kirim, which posts the full report. Every task runs its callbacks on the UI thread and reads
 * this activity's fields directly.
 */
package com.selmetix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Laporan extends ActionBarActivity implements View.OnClickListener{

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	int PICK_IMG=0;
	Button simpan, btn_hapus, btn_kirim, btn_camera;
	Uri fileUri;
	Bitmap images;
	Bitmap decoded;
	String fotostr;
	String img64;
	String lon;
	String lat;
	EditText ket;
	ImageView imgv;
	GPSTracker gps;
	/**
	 * Starts as the empty literal and is replaced only by a tap in the drop-down; simpan and kirim
	 * compare it with the empty literal before doing anything.
	 */
	String pilihjalan = "";
	/**
	 * JPEG quality given to Bitmap.compress, on its 0 to 100 scale.
	 */
	int bitmap_size = 100;
	/**
	 * Pixel length the longer side of a photo is scaled to in getResizedBitmap.
	 */
	int max_resolution_image = 600;
	/**
	 * Report key built once in onCreate; it links the local rows to the Cek and Kirim payloads and
	 * to the row cleanup after upload.
	 */
	String KD_LAP = "";

	
	 String url_jalan = "";
	 String nm_jalan = "";
	private AutoCompleteTextView ed_jalan;
	ArrayList<String> namaJln2 = new ArrayList<String>();
	ArrayList<String> kdJln2 = new ArrayList<String>();
	/**
	 * Replaced by a new list on every Sync reply; initAutoComplete captures whichever list is
	 * current at that moment.
	 */
	ArrayList<String> kdJln = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laporan);
	try{	
		
		
		btn_camera = (Button)findViewById(R.id.btn_foto);
		btn_kirim = (Button)findViewById(R.id.btn_upload);
		imgv = (ImageView)findViewById(R.id.imageView1);
		ket = (EditText)findViewById(R.id.ed_ket);
		
		btn_camera.setOnClickListener(this);
		btn_kirim.setOnClickListener(this);
		
		Config cfg = new Config();
		url_jalan = cfg.geturl_lapor();
		ed_jalan = (AutoCompleteTextView) findViewById(R.id.ed_jalan);
		// Every edit, including the text the drop-down writes in after a pick, starts a new Sync;
		// replies may arrive in any order and the last one to finish sets the list.
		ed_jalan.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// look up matching street names for the typed text
				ambil_jalan();
			}
		});
		}catch(Exception e){}
		// Reads the active user from the local database, so it needs DbClass to hold one.
		KD_LAP=BuatKodeLap();
		

	}
	
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	/**
	 * Reverses convertToBase64; decodeByteArray yields null when the bytes are not an image.
	 */
	public Bitmap convertToBitmap(String base64String){
		byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
	/**
	 * Opens and closes its own DbClass connection on every call.
	 */
	String GetUser(){
		DbClass us = new DbClass(this);			
		us.open();
		String user = us.getUserAktif();
		us.close();
		return user;
	}
	
	void msg(String msg){
		Toast.makeText(getBaseContext(), msg,Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Gives the user name, a hyphen, then 14 digits running from year to second, so one user
	 * making two reports within the same second would get the same key.
	 */
	String BuatKodeLap(){
		String kd="";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		kd+=GetUser()+"-";
		kd+=sdf.format(new Date());
		return kd;
	}
	
	/**
	 * A new adapter is built for each reply, and the click listener is bound to that reply's names
	 * and codes, so a pick always maps within one reply.
	 */
	private void initAutoComplete(final ArrayList<String> namaJln) {
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, namaJln);
	    
	    // make the drop down string of the adapter appear after only 1 character is typed
	    ed_jalan.setThreshold(1);
	    // assign adapter 
	    ed_jalan.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    // The code list is captured now because the next Sync reply replaces the kdJln field with
	    // a new list.
	    final ArrayList<String> kode = kdJln;
	    ed_jalan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// kode holds the street codes in the same order as namaJln. position counts in the
					// drop-down, which the typed text may have narrowed, so the tapped name is looked up.
					pilihjalan = kode.get(namaJln.indexOf(parent.getItemAtPosition(position))).toString();

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void ambil_jalan() {
		// The typed text is stored before the task is created because Sync's onPreExecute reads
		// nm_jalan, not the view.
		nm_jalan = ed_jalan.getText().toString();
		cari_jalan();
		
	}
	
	private void cari_jalan(){
		new Sync().execute(url_jalan+"cari_jalan");
	}
	
	/**
	 * Posts the current street query to url_jalan + "cari_jalan" and turns the JSON reply into
	 * drop-down entries.
	 */
	private class Sync extends AsyncTask<String,Void,Void>{
        private String Content;
        private String Error = null;
        String data ="";
      
        @Override
        protected void onPreExecute() {
        	try {
                // The leading & makes an empty first pair; typing "jl merdeka" gives the body
                // "&NM_JALAN=jl+merdeka", because URLEncoder turns spaces into +.
                data +=  "&" + URLEncoder.encode("NM_JALAN", "UTF-8") + "=" + URLEncoder.encode(nm_jalan, "UTF-8");
                } catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        	}
        }
       
        protected Void doInBackground(String... urls) {
     
            try {
            	URL url = new URL(urls[0]);
            	URLConnection conn = url.openConnection();
            	// Enabling output makes the HTTP connection send the body as a POST.
            	conn.setDoOutput(true);
            	OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            	wr.write( data );
            	wr.flush();

            	// Get the server response
               BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
               StringBuilder sb = new StringBuilder();
               String line = null;
               while ((line = reader.readLine()) != null) {
               	// Reply lines are joined with spaces, which does not change how the JSON parses.
               	sb.append(line + " ");
               }
               Content = sb.toString();
              
            } catch (IOException IOE) {
            	Error = "Gagal request dari server";
            	// On failure Content holds the exception text, so parsing in onPostExecute throws
            	// and the current adapter stays in place.
            	Content=IOE.getMessage();
            }
     
            return null;
        }
     
        protected void onPostExecute(Void unused) {
        	final ArrayList<String> namaJln3 = new ArrayList<String>(); 
        	// kdJln is replaced before parsing; the adapter already shown keeps its own captured
        	// code list, so a failed parse leaves picks working.
        	kdJln = new ArrayList<String>();
			try {
               	
               	JSONObject jsonResponse = new JSONObject(Content);
               	// Expected reply shape is {"tampil":[{"kd_jalan":...,"nm_jalan":...}]}; optString
               	// gives "" for a missing key, which keeps the names and codes aligned by index.
               	JSONArray jsonMainNode = jsonResponse.getJSONArray("tampil");         
               	int lengthJsonArr = jsonMainNode.length();                              
               	
               	for(int i=0; i < lengthJsonArr; i++) {                                  
               		JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);          
                     
               		//Storing each json item values in variable
               		String kd_jalan = jsonChildNode.optString("kd_jalan");           
               		// This local shadows the field, so the query text held in nm_jalan is not
               		// changed.
               		String nm_jalan = jsonChildNode.optString("nm_jalan");
                	
               		namaJln3.add(nm_jalan);
               		kdJln.add(kd_jalan);
               }
               initAutoComplete(namaJln3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    
	}
	
	public Uri getOutputMediaFileUri(){
		return Uri.fromFile(getOutputMediaFile());
	} 


	
	/**
	 * Keeps the aspect ratio and sets the longer side to maxSize, enlarging small images too:
	 * 1200x800 (ratio 1.5) becomes 600x400, 800x1200 becomes 400x600, and a square one takes the
	 * else branch and becomes 600x600.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
	    int width = image.getWidth();
	    int height = image.getHeight();

	    float bitmapRatio = (float)width / (float) height;
	    if (bitmapRatio > 1) {
	        width = maxSize;
	        height = (int) (width / bitmapRatio);
	    } else {
	        height = maxSize;
	        width = (int) (height * bitmapRatio);
	    }
	    return Bitmap.createScaledBitmap(image, width, height, true);
	}
	
	/**
	 * Returns null if the SELMETIX folder cannot be created. The name is unique only to the
	 * second, so two shots taken within one second share a file.
	 */
	private  static File getOutputMediaFile(){
		@SuppressWarnings("deprecation")
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "SELMETIX");
		if (!mediaStorageDir.exists()){
			if (!mediaStorageDir.mkdirs()){
				Log.e("Monitoring", "Oops! Failed create "
				+ "Monitoring" + " directory");
				return null;
			}
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
		.format(new Date());
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_LAPOR" + timeStamp + ".jpg");
		return mediaFile;
	}
	
	public String convertToBase64(Bitmap bitmap){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, bitmap_size, os);
		// Base64.DEFAULT breaks the output into lines; the string is later URL-encoded, so the
		// breaks travel as %0A.
		return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
	}
	
	/**
	 * EXTRA_OUTPUT makes the camera app write the full image to fileUri, which is kept in a field
	 * so onActivityResult can read the same file.
	 */
	void camera(){
		try{
		Intent camerainten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri();
		camerainten.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(camerainten, PICK_IMG);
		}catch(Exception e){
		}
	}
	
	void TakeAPicture() {

		camera();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
		if (requestCode == PICK_IMG){
			gps = new GPSTracker(this);
		    // The photo is used only when the capture succeeded and a location is available;
		    // otherwise it is ignored and lat and lon keep any earlier values.
		    if (resultCode == RESULT_OK && gps.canGetLocation()) {
		           // Getting latitude of the current location
		           double latitude = gps.getLatitude();
		 
		           // Getting longitude of the current location
		           double longitude = gps.getLongitude();
		           
		           // The coordinates are taken when the photo comes back, not when the report is
		           // sent.
		           lat=String.valueOf(latitude);
		           lon=String.valueOf(longitude);

				Log.e("CAMERA", fileUri.getPath());
			
				// The full-size file is decoded first and then scaled down to max_resolution_image
				// before encoding.
				images = BitmapFactory.decodeFile(fileUri.getPath());
				Bitmap newimages = getResizedBitmap(images,max_resolution_image);
				fotostr = convertToBase64(newimages);
				img64=fotostr;
				imgv.setImageBitmap(newimages);
			}
 
		}
		}catch(Exception e){
		}


	}
	
	/**
	 * ToJson and ToJsonCek read the stored row by position (1 user, 2 street code, 5 photo, 6
	 * longitude, 7 latitude, 9 keterangan), so this argument order must stay in step with
	 * DbClass's columns.
	 */
	void simpan() {
		if (KD_LAP != "" && pilihjalan != "") {
			DbClass db = new DbClass(this);
			db.open();
			db.Add_d_laporan(KD_LAP, GetUser(), pilihjalan, ed_jalan.getText().toString(), img64, lon, lat, "A",
					ket.getText().toString());
			db.close();
		}

	}
	
	void kirim(){
		if (KD_LAP != "" && pilihjalan != "") {
		
			try {
				// Cek reads the saved report back when it is created.
				simpan();
				new Cek().execute(url_jalan+"cek");
			} catch (Exception e) {
			}
		}
		
	}
	/**
	 * Builds {"akses":"123","lapor":{"kd_jalan","longitude","latitude"}} from the rows stored
	 * under KD_LAP; with several rows the last one's values win, and with none lapor is an empty
	 * object.
	 */
	String ToJsonCek() {
		String js = "";

		DbClass db = new DbClass(this);
		db.open();
		ArrayList<ArrayList<Object>> obj = db.get_D_Laporan(KD_LAP);
		JSONObject lapor = new JSONObject();
		JSONObject laporObj = null;
		for (int i = 0; i < obj.size(); i++) {

			ArrayList<Object> lp = obj.get(i);

			try {

				lapor.put("kd_jalan", lp.get(2).toString());
				lapor.put("longitude", lp.get(6).toString());
				lapor.put("latitude", lp.get(7).toString());
				

			} catch (JSONException e) {
			}
		}

		db.close();

		try {
			laporObj = new JSONObject();
			laporObj.put("akses", "123");
			laporObj.put("lapor", lapor);
			js = laporObj.toString();

		} catch (JSONException e) {
		}

		return js;

	}
	/**
	 * Same envelope as ToJsonCek, with the user, the Base64 photo and keterangan added; it runs on
	 * the UI thread from Kirim.onPreExecute.
	 */
	String ToJson(){
		String js="";
		
		DbClass db = new DbClass(this);			
		db.open();
		ArrayList<ArrayList<Object>> obj = db.get_D_Laporan(KD_LAP);
		JSONObject lapor = new JSONObject();
		JSONObject laporObj = null;
		for (int i = 0; i < obj.size(); i++) {

			ArrayList<Object> lp = obj.get(i);
			
			try {
				
				lapor.put("kd_jalan", lp.get(2).toString());
				lapor.put("kd_user", lp.get(1).toString());
				lapor.put("foto", lp.get(5).toString());
				lapor.put("longitude", lp.get(6).toString());
				lapor.put("latitude", lp.get(7).toString());
				lapor.put("keterangan", lp.get(9).toString());

			} catch (JSONException e) {}
		}

		db.close();

		try{
			laporObj = new JSONObject();
			laporObj.put("akses", "123");
			laporObj.put("lapor", lapor);
			js = laporObj.toString();
			
		}
		catch (JSONException e){
		}
		
		
		
		return js;
	}
	
	/**
	 * Finishing after the start removes this report screen from the back stack.
	 */
	void goToMenu(){
		try{
			Intent menu = new Intent(getBaseContext(),MenuActivity.class);
			startActivity(menu);
			finish();
		}catch(Exception e){}
	}

	@Override
	public void onClick(View btn) {
		if (btn == btn_camera) {
			try {
				TakeAPicture();
			} catch (Exception e) {}
		}
		if (btn == btn_kirim) {
			try {
				// kirim only starts the Cek task; the screen stays for its dialogs and goes to the
				// menu when Kirim ends.
				kirim();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Posts DATA set to the URL-encoded ToJson() output to url_jalan + "simpan"; the reply decides
	 * whether the local copy is dropped or kept for a later upload.
	 */
	private class Kirim extends AsyncTask<String,Void,Void>{
        String hasilAPI;
        private ProgressDialog Dialog = new ProgressDialog(Laporan.this);     
        String data ="";
      
        @Override
        protected void onPreExecute() {
        	Dialog.setMessage("Please wait..");
            Dialog.show();
            try {
                data +=  "&" + URLEncoder.encode("DATA", "UTF-8") + "=" + URLEncoder.encode(ToJson(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        	}
        }
       
        protected Void doInBackground(String... urls) {     
            try {
            	URL url = new URL(urls[0]);
            	URLConnection conn = url.openConnection();
            	conn.setDoOutput(true);
            	OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            	wr.write( data );
            	wr.flush();

            	// Get the server response
            	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            	StringBuilder sb = new StringBuilder();
            	String line = null;
            	while ((line = reader.readLine()) != null) {
            		sb.append(line + " ");
            	}
            	// On an IOException hasilAPI stays null, and the JSONObject constructor in
            	// onPostExecute then throws, which sends the flow into the catch branch.
            	this.hasilAPI = sb.toString();
            } catch (IOException IOE) {
            }
     
            return null;
        }
     
        protected void onPostExecute(Void unused) {
        	DbClass db = new DbClass(Laporan.this);
        	JSONObject JO;
			try {
				JO = new JSONObject(hasilAPI);
				String code = JO.getString("result");
				String pesan = JO.getString("msg");
				
				// The "1" test runs first, so a result such as "10" counts as success; this branch
				// deletes the verification row for KD_LAP.
				if (code.contains("1")) {
					msg(pesan);
				    msg("Berhasil...");
					db.open();
					db.hapus_D_Laporan_verif(KD_LAP);
					db.close();

				} else if(code.contains("0")) {

					// A "0" result keeps a copy of the report in the upload table and closes the
					// screen.
					db.open();
					db.Add_d_laporan_upload(KD_LAP, GetUser(), pilihjalan,
						ed_jalan.getText().toString(), img64, lon, lat, "A",
						ket.getText().toString());
					db.close();
					finish();
					msg(pesan);
				}
				// Reached after either branch, or when the result holds neither digit; the screen
				// then moves on to the menu.
				Dialog.dismiss();
				goToMenu();
			} catch (Exception e) {
				// Any parse or database error also keeps an upload copy and closes the screen,
				// showing the exception message.
				db.open();
				db.Add_d_laporan_upload(KD_LAP, GetUser(), pilihjalan,
					ed_jalan.getText().toString(), img64, lon, lat, "A",
					ket.getText().toString());
				db.close();
				finish();
				msg(e.getMessage());
			}
        	
			
        }
    
	}
	/**
	 * Verifies street and coordinates with url_jalan + "cek" before the full upload. A "1" starts
	 * Kirim, "0" only shows the server message, and "3" shows it and stores a verification row.
	 * Anything unreadable stores that row too.
	 */
	private class Cek extends AsyncTask<String,Void,Void>{ 
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(Laporan.this);
        String data ="";
        String hasilAPI;
        /**
         * Field initializers run during construction, so the payload is fixed when new Cek() is
         * called in kirim, right after simpan has written the row.
         */
        String params = ToJsonCek();
      
        @Override
        protected void onPreExecute() {
        	Dialog.setMessage("Please wait..");
            Dialog.show();
            try {
                data +=  "&" + URLEncoder.encode("DATA", "UTF-8") + "=" + URLEncoder.encode(params, "UTF-8");
                } catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        	}
        }
       
        protected Void doInBackground(String... urls) {
            try {
            	URL url = new URL(urls[0]);
            	URLConnection conn = url.openConnection();
            	conn.setDoOutput(true);
            	OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            	wr.write( data );
            	wr.flush();

            	// Get the server response
               BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
               StringBuilder sb = new StringBuilder();
               String line = null;
               while ((line = reader.readLine()) != null) {
               	sb.append(line + " ");
               }
               this.hasilAPI = sb.toString();
            } catch (IOException IOE) {
            }
     
            return null;
        }
     
        protected void onPostExecute(Void unused) {
        	DbClass db = new DbClass(Laporan.this);
        	try{
        		JSONObject JO = new JSONObject(hasilAPI);
        		String code = JO.getString("result");  
        		String pesan = JO.getString("msg");
    
        		// Kirim is started before this dialog is dismissed; it shows its own dialog.
        		if (code.contains("1")) {
        			new Kirim().execute(url_jalan+"simpan");

        		} else if (code.contains("0")) {
        			msg(pesan);
				} else if (code.contains("3")) {
					msg(pesan);
					db.open();
					db.Add_d_laporan_verif(KD_LAP, GetUser(), pilihjalan,
							ed_jalan.getText().toString(), img64,lon, lat, "A", ket.getText().toString());
					db.close();
				}
           
        		Dialog.dismiss();
        	}catch (Exception e) {
				db.open();
				db.Add_d_laporan_verif(KD_LAP, GetUser(), pilihjalan,
						ed_jalan.getText().toString(), img64,lon, lat, "A", ket.getText().toString());
				db.close();
				Dialog.dismiss();
				msg("Laporan gagal diverifikasi!");
			}

        }
    
	}

	/**
	 * Writes masuk into a new .txt file, named from the current time, in a Notes folder on
	 * external storage, and puts the file name or the error text into the keterangan field,
	 * replacing what the user typed.
	 */
	void buat(String masuk){
		try {
			String h = DateFormat.format("MM-dd-yyyyy-h-mmssaa", System.currentTimeMillis()).toString();
			File root = new File(Environment.getExternalStorageDirectory(), "Notes");
	        if (!root.exists()) {
	            root.mkdirs();
	        }
	        File filepath = new File(root, h + ".txt");
	        FileWriter writer = new FileWriter(filepath);
	        writer.append(masuk);
	        writer.flush();
	        writer.close();
	        String m = "File generated with name "+ h+".txt";
	        ket.setText(m);
		} catch (IOException e) {
	        e.printStackTrace();
	        ket.setText(e.getMessage().toString());
	    }
	}
}
