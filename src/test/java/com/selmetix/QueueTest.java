/*
 * Tests the verification and upload queues. Each test signs budi in and writes one report straight
 * into DbClass's verification or upload table. sendFrom then opens the queue screen, taps its
 * single row and answers the dialog. With the positive button, the tests check what reached
 * stub.reports and what is left in the tables; the negative button and kembali are checked to send
 * nothing.
 */
package com.selmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class QueueTest extends AppRun {

	/**
	 * These tests only compare this text with what the stub received.
	 */
	static final String FOTO = "/9j/4AAQSkZJRgABAQ+AAAAA";

	/** Opens the queue, taps its only report and answers the question with button. */
	Activity sendFrom(Class<? extends Activity> queue, int button) {
		Activity screen = Robolectric.setupActivity(queue);
		assertEquals("Pengguna: Budi Santoso", ((TextView) screen.findViewById(R.id.lbl_user)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.listhome);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		// idle lets the tap's dialog appear before the latest dialog is fetched.
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		return screen;
	}

	@Before
	public void signedIn() {
		signIn();
	}

	void waitingForVerification(String lon) {
		// lon is stored as longitude text. "null" fails Double.parseDouble in the stub's isNumber,
		// so cek answers result 3, while "110.9" passes.
		db.Add_d_laporan_verif("budi-1", "budi", "JL003", "Jalan Pemuda", FOTO, lon, "-7.8", "A", "Retak");
	}

	void waitingForUpload() {
		db.Add_d_laporan_upload("budi-2", "budi", "JL004", "Jalan Diponegoro", FOTO, "110.9", "-7.8", "A", "Amblas");
	}

	@Test
	public void aConfirmedReportIsCheckedSentAndLeavesVerification() throws Exception {
		waitingForVerification("110.9");
		Activity screen = sendFrom(VerifActivity.class, DialogInterface.BUTTON_POSITIVE);
		// runOneTask runs a single queued main-thread task, so the screen is seen before all of
		// the server's answers have been handled; idle runs the rest.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse("the screen waits for the server's answers", screen.isFinishing());
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, stub.reports.size());
		// kd_jalan must be a road the stub knows, or both cek and simpan refuse the report.
		assertEquals("JL003", stub.reports.get(0).getString("kd_jalan"));
		assertEquals(FOTO, stub.reports.get(0).getString("foto"));
		assertEquals(0, db.get_D_Laporan_verif().size());
	}

	@Test
	public void aReportWithoutPositionStaysInVerification() {
		// Because cek answers result 3 for this position, the row stays in verification and
		// nothing is saved.
		waitingForVerification("null");
		sendFrom(VerifActivity.class, DialogInterface.BUTTON_POSITIVE);
		idle();
		assertEquals(0, stub.reports.size());
		assertEquals(1, db.get_D_Laporan_verif().size());
	}

	@Test
	public void aSendWithNoAnswerMovesTheReportToUpload() {
		waitingForVerification("110.9");
		sendFrom(VerifActivity.class, DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The stub is stopped after one main-thread task, so the answers still to come fail. The
		// report must then leave verification and land in upload, with the description, Retak, at
		// column 9.
		stub.stop();
		idle();
		assertEquals(0, db.get_D_Laporan_verif().size());
		assertEquals("Retak", db.get_D_Laporan_upload("budi-1").get(0).get(9));
	}

	@Test
	public void aConfirmedUploadIsSentAndLeavesTheQueue() throws Exception {
		waitingForUpload();
		Activity screen = sendFrom(UploadActivity.class, DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse("the screen waits for the server's answer", screen.isFinishing());
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, stub.reports.size());
		assertEquals(FOTO, stub.reports.get(0).getString("foto"));
		assertEquals(0, db.get_D_Laporan_upload().size());
	}

	@Test
	public void aFailedUploadStaysForTheNextTry() {
		waitingForUpload();
		stub.stop();
		sendFrom(UploadActivity.class, DialogInterface.BUTTON_POSITIVE);
		idle();
		// The report is still in upload under its key budi-2, with column 9 holding the
		// description.
		assertEquals("Amblas", db.get_D_Laporan_upload("budi-2").get(0).get(9));
	}

	@Test
	public void answeringTidakSendsNothing() {
		waitingForVerification("110.9");
		waitingForUpload();
		Activity verif = sendFrom(VerifActivity.class, DialogInterface.BUTTON_NEGATIVE);
		Activity upload = sendFrom(UploadActivity.class, DialogInterface.BUTTON_NEGATIVE);
		idle();
		assertEquals(0, stub.reports.size());
		// Both rows remain: 1 in verification plus 1 in upload gives 2.
		assertEquals(2, db.get_D_Laporan_verif().size() + db.get_D_Laporan_upload().size());
		assertTrue(!verif.isFinishing() && !upload.isFinishing());
	}

	@Test
	public void kembaliClosesEachQueue() {
		// A signed-in user with no stored report opens each kind of queue here.
		for (Class<? extends Activity> queue : Arrays.asList(VerifActivity.class, UploadActivity.class)) {
			Activity screen = Robolectric.setupActivity(queue);
			choose(screen, R.id.kembali);
			assertTrue(screen.isFinishing());
		}
	}
}
