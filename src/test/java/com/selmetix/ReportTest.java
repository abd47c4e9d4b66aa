/*
 * Drives the new-report screen Laporan as a user would. Typing a road name fetches suggestions
 * from the stub's cari_jalan, and picking one calls the drop-down's click listener. The camera
 * intent is answered by writing a 1200×800 JPEG to the file it names, and the upload button sends
 * the report. gpsFix gives Robolectric's location manager a last GPS fix, which the app reads for
 * the position. The tests check what the stub received and which DbClass table holds the report
 * afterwards.
 */
package com.selmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppRun {

	void gpsFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// These are the latitude and longitude texts the tests later expect in the sent report.
		fix.setLatitude(-7.8);
		fix.setLongitude(110.9);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Works the new-report screen as a user does: road, photo, description, send. */
	Laporan report(String typed, boolean pick, String description) throws Exception {
		Laporan screen = typing(typed);
		send(screen, pick, description);
		return screen;
	}

	Laporan typing(String typed) {
		signIn();
		Laporan screen = Robolectric.setupActivity(Laporan.class);
		((AutoCompleteTextView) screen.findViewById(R.id.ed_jalan)).setText(typed);
		// idle lets the suggestion request's answer reach the drop-down adapter before send picks
		// from it.
		idle();
		return screen;
	}

	/** Taps the first suggestion if pick, as the drop-down does, then takes the photo and sends. */
	void send(Laporan screen, boolean pick, String description) throws Exception {
		AutoCompleteTextView road = (AutoCompleteTextView) screen.findViewById(R.id.ed_jalan);
		if (pick) {
			// A separate ListView carries the adapter because the listener is called directly, not
			// from a real popup.
			ListView dropDown = new ListView(screen);
			dropDown.setAdapter(road.getAdapter());
			// As the drop-down does, the text becomes the suggestion before the listener is told
			// of position 0.
			road.setText(road.getAdapter().getItem(0).toString());
			road.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
			idle();
		}
		screen.findViewById(R.id.btn_foto).performClick();
		// The photo button is expected to start the camera for a result, with EXTRA_OUTPUT naming
		// the file to fill.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the JPEG at the path the intent names, then returns RESULT_OK as the
		// camera app would.
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", new File(file.getPath()));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) screen.findViewById(R.id.ed_ket)).setText(description);
		screen.findViewById(R.id.btn_upload).performClick();
		// Right after the click the screen must still be open, because its requests are answered
		// only when the looper runs.
		assertFalse("the screen waits for the server's answers", screen.isFinishing());
		idle();
	}

	String kd(ArrayList<ArrayList<Object>> rows) {
		// kd requires exactly one row and returns its key from column 0.
		assertEquals(1, rows.size());
		return rows.get(0).get(0).toString();
	}

	@Test
	public void aFullReportReachesTheServerAndHomeOpens() throws Exception {
		gpsFix();
		Laporan screen = report("sudir", true, "Lubang besar");
		assertEquals(1, stub.reports.size());
		JSONObject sent = stub.reports.get(0);
		assertEquals("JL001", sent.getString("kd_jalan"));
		assertEquals("budi", sent.getString("kd_user"));
		assertEquals("110.9", sent.getString("longitude"));
		assertEquals("-7.8", sent.getString("latitude"));
		assertEquals("Lubang besar", sent.getString("keterangan"));
		// The MIME decoder skips line breaks, so it reads the Base64 whether or not it is wrapped.
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(sent.getString("foto"))));
		// The test expects the photo halved: 1200×800 is written, 600×400 is sent.
		assertEquals(600, photo.getWidth());
		assertEquals(400, photo.getHeight());
		assertEquals("Jalan Sudirman", db.get_D_Laporan().get(0).get(3));
		assertTrue(kd(db.get_D_Laporan()).startsWith("budi-"));
		assertTrue(screen.isFinishing());
		opened(screen, MenuActivity.class);
	}

	@Test
	public void withoutAGpsFixTheReportWaitsForVerificationUntilItIsSentWithOne() throws Exception {
		Laporan screen = report("sudir", true, "Lubang besar");
		assertEquals("Lokasi belum ada, laporan menunggu verifikasi", ShadowToast.getTextOfLatestToast());
		assertTrue(kd(db.get_D_Laporan_verif()).startsWith("budi-"));
		assertEquals(0, stub.reports.size());
		gpsFix();
		// The screen is sent again without a new pick, so the road chosen earlier is reused.
		send(screen, false, "Lubang besar");
		assertEquals(1, stub.reports.size());
		assertEquals(0, db.get_D_Laporan_verif().size());
	}

	@Test
	public void withTheServerDownARoadPickedFromTheNarrowedListWaitsForVerificationWithItsCode() throws Exception {
		gpsFix();
		Laporan screen = typing("jalan");
		// With the stub stopped, narrowing to "jalan p" can only come from the adapter's own
		// filter over the earlier suggestions.
		stub.stop();
		((AutoCompleteTextView) screen.findViewById(R.id.ed_jalan)).setText("jalan p");
		// the drop-down narrows its list on a thread of its own
		for (Looper filter : ShadowLooper.getAllLoopers()) {
			shadowOf(filter).idle();
		}
		idle();
		send(screen, true, "Retak");
		assertEquals("Laporan gagal diverifikasi!", ShadowToast.getTextOfLatestToast());
		// Column 2 of the waiting row is the road code of the picked suggestion.
		assertEquals("JL003", db.get_D_Laporan_verif().get(0).get(2));
		kd(db.get_D_Laporan_verif());
	}

	@Test
	public void aRoadTypedButNotPickedIsNotSent() throws Exception {
		gpsFix();
		// The full name is typed but no suggestion is tapped, so nothing may be stored or sent and
		// the screen stays open.
		Laporan screen = report("Jalan Sudirman", false, "Lubang besar");
		assertEquals(0, stub.reports.size());
		assertEquals(0, db.get_D_Laporan().size() + db.get_D_Laporan_verif().size() + db.get_D_Laporan_upload().size());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aReportTheServerRefusesWaitsForUpload() throws Exception {
		gpsFix();
		// The empty description makes the stub's simpan refuse with result 0, while cek, which
		// ignores keterangan, passes.
		report("yani", true, "");
		assertEquals(0, stub.reports.size());
		// JL002 is the road code of the suggestion picked for "yani".
		assertEquals("JL002", db.get_D_Laporan_upload().get(0).get(2));
		kd(db.get_D_Laporan_upload());
	}
}
