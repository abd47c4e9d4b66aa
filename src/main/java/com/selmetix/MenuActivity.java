/*
 * Home screen. onCreate shows the signed-in user's name once, and every onResume rebuilds the
 * report list from DbClass, so reports added on other screens appear when the user comes back.
 * Each list item is a map whose keys double as Intent extras for DetailActivity. The options menu
 * starts one of three screens, chosen by item id.
 */
package com.selmetix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home: the reports made on this device. A tap opens the report's chat; the menu opens a new
 * report and the verification and upload queues.
 */
public class MenuActivity extends ActionBarActivity {

	SimpleAdapter adapter;
	ListView list;
	TextView user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		user = (TextView) findViewById(R.id.lbl_user);
		list = (ListView) findViewById(R.id.listhome);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are the maps built in getLaporan, so all four keys
				// (KD_LAPOR, NM_JALAN, FOTO, KETERANGAN) are copied into the intent as string
				// extras.
				Map<String, String> picked = (Map<String, String>) list.getItemAtPosition(position);
				Intent detail = new Intent(getBaseContext(), DetailActivity.class);
				for (String key : picked.keySet()) {
					detail.putExtra(key, picked.get(key));
				}
				startActivity(detail);
			}
		});

		DbClass db = new DbClass(this);
		db.open();
		user.setText("Pengguna: " + db.getNmUserAktif());
		db.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		getLaporan();
	}

	void getLaporan() {
		// A new list and adapter are built on each call; rows keep the order in which
		// get_D_Laporan returns them.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		DbClass db = new DbClass(this);
		db.open();
		// Columns used: 0 report key, 3 road name, 5 photo, 9 description.
		for (ArrayList<Object> lp : db.get_D_Laporan()) {
			Map<String, String> maps = new HashMap<String, String>();
			// toString throws on a null column, so each of these four columns must hold a value.
			maps.put("KD_LAPOR", lp.get(0).toString());
			maps.put("NM_JALAN", lp.get(3).toString());
			maps.put("FOTO", lp.get(5).toString());
			maps.put("KETERANGAN", lp.get(9).toString());
			data.add(maps);
		}
		db.close();

		// Only the road name and the description are shown, in the two text views of the platform
		// layout; KD_LAPOR and FOTO travel with the map only for the tap.
		adapter = new SimpleAdapter(this, data, android.R.layout.simple_expandable_list_item_2,
				new String[] { "NM_JALAN", "KETERANGAN" }, new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_lapor) {
			startActivity(new Intent(getBaseContext(), Laporan.class));
		} else if (id == R.id.menu_verif) {
			startActivity(new Intent(getBaseContext(), VerifActivity.class));
		} else if (id == R.id.menu_upload) {
			startActivity(new Intent(getBaseContext(), UploadActivity.class));
		}
		// The screen has already been started; the super result keeps the default handling of the
		// return value.
		return super.onOptionsItemSelected(item);
	}
}
