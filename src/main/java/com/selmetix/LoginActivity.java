/*
 * Logs a user in through an AsyncTask. onCreate either jumps to MenuActivity when DbClass already
 * holds a user, or shows the form and wires the button. A click creates a Login task with Config's
 * login URL. The task builds the form body on the main thread, posts it and reads the reply on a
 * worker thread, then parses the JSON back on the main thread to store the user or show the
 * server's msg.
 */
package com.selmetix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The app's start. Posts user name and password to Config's login address and keeps the user on
 * result "1", then opens the home screen. A user already kept goes straight to home.
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	EditText ed_username, ed_password;
	Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbClass db = new DbClass(this);
		db.open();
		// The return is needed because the views below are never inflated on this path; goToMenu
		// has already finished this screen.
		if (!db.getUser().isEmpty()) {
			goToMenu();
			return;
		}
		setContentView(R.layout.activity_login);

		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	void goToMenu() {
		startActivity(new Intent(getBaseContext(), MenuActivity.class));
		// finish() closes the form, so Back from home does not return to it.
		finish();
	}

	void msg(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View btn) {
		new Login().execute(new Config().geturl_login());
	}

	private class Login extends AsyncTask<String, Void, Void> {
		/**
		 * These initializers run when onClick creates the task, so the fields are read on the main
		 * thread at the moment of the click.
		 */
		String user = ed_username.getText().toString();
		String pwd = ed_password.getText().toString();
		String data = "";
		String hasilAPI;

		@Override
		protected void onPreExecute() {
			try {
				// Each pair gets a leading '&', so data starts with '&', for example
				// "&USERNAME=budi&PASSWORD=rahasia". URLEncoder turns '&' into %26 and spaces into
				// '+', so typed values cannot split the form.
				data += "&" + URLEncoder.encode("USERNAME", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8")
						+ "&" + URLEncoder.encode("PASSWORD", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		protected Void doInBackground(String... urls) {
			try {
				// setDoOutput together with getOutputStream makes the HTTP connection send a POST
				// carrying data.
				URLConnection conn = new URL(urls[0]).openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing space, so line breaks in the reply become spaces,
					// which JSON parsing skips as whitespace.
					sb.append(line + " ");
				}
				hasilAPI = sb.toString();
			} catch (IOException IOE) {
			}
			// On an I/O failure hasilAPI stays null, so the JSONObject constructor in
			// onPostExecute throws and its catch shows the failure toast.
			return null;
		}

		protected void onPostExecute(Void unused) {
			try {
				JSONObject JO = new JSONObject(hasilAPI);
				// getString throws when "result" is missing, which also ends in the failure toast.
				// Only the exact string "1" counts as success.
				if (JO.getString("result").equals("1")) {
					DbClass db = new DbClass(LoginActivity.this);
					db.open();
					// Both the password as typed and the display name nm_user are stored;
					// MenuActivity later shows nm_user through getNmUserAktif.
					db.AddUser(user, pwd, JO.getString("nm_user"));
					db.close();
					goToMenu();
				} else {
					msg(JO.getString("msg"));
				}
			} catch (Exception e) {
				msg("Gagal request dari server");
			}
		}
	}
}
