/*
 * Tests the report chat end to end against StubServer. Setup signs budi in and stores one report,
 * budi-1, with a genuine 60×40 JPEG in Base64. officeWrites posts a message to the stub's
 * kirim_chat as the road office would. openChat goes from home through a list tap to
 * DetailActivity, and shown reads a chat row as "ID_USER: CONTENT". The tests cover the first
 * sync, sending, empty input, messages already held, reopening, failures on a separate worker
 * thread, and that requests stop once the chat is closed.
 */
package com.selmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppRun {

	@Before
	public void aReportMadeHere() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// ImageIO writes a decodable JPEG so the chat screen can build the BitmapDrawable that the
		// first test checks.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		String FOTO = Base64.getEncoder().encodeToString(jpeg.toByteArray());
		signIn();
		db.Add_d_laporan("budi-1", "budi", "JL001", "Jalan Sudirman", FOTO, "110.9", "-7.8", "A", "Lubang besar");
	}

	void officeWrites(String text) throws Exception {
		JSONObject lapor = new JSONObject().put("content", text).put("nm_user", "Dinas PU").put("kd_lap_mas", "budi-1");
		// The leading & matters because the stub answers 400 to any body that does not start with
		// it. The stub also refuses DATA unless akses is "123". kd_lap_mas files the message under
		// budi-1, and nm_user becomes its id_user.
		post("kirim_chat", "&DATA=" + new JSONObject().put("akses", "123").put("lapor", lapor));
	}

	/** The chat as a user opens it: home, then a tap on the report. */
	DetailActivity openChat() {
		MenuActivity home = Robolectric.setupActivity(MenuActivity.class);
		// Position 0 is budi-1, the only report stored in setup.
		shadowOf((ListView) home.findViewById(R.id.listhome)).performItemClick(0);
		DetailActivity chat = opened(home, DetailActivity.class);
		// idle runs the posted main-thread work, including the first sync's onPostExecute, before
		// the caller reads the list.
		idle();
		return chat;
	}

	static String shown(DetailActivity chat, int row) {
		// getItemAtPosition returns the adapter's row map, so this reads the row's data rather
		// than the text drawn on screen.
		Map<?, ?> message = (Map<?, ?>) ((ListView) chat.findViewById(R.id.listchat)).getItemAtPosition(row);
		return message.get("ID_USER") + ": " + message.get("CONTENT");
	}

	@Test
	public void theOfficesMessageShowsAfterTheFirstSync() throws Exception {
		officeWrites("Segera kami tangani");
		DetailActivity chat = openChat();
		assertEquals("Jalan Sudirman", ((TextView) chat.findViewById(R.id.lbl_jalan)).getText().toString());
		assertEquals("Lubang besar", ((TextView) chat.findViewById(R.id.lbl_keterangan)).getText().toString());
		assertTrue(((ImageView) chat.findViewById(R.id.img_detail)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Dinas PU: Segera kami tangani", shown(chat, 0));
	}

	@Test
	public void aSentMessageReachesTheServerAndShows() {
		DetailActivity chat = openChat();
		EditText text = (EditText) chat.findViewById(R.id.editText1);
		// The & would split a form body that is not URL-encoded.
		text.setText("Lubang & retak, kapan diperbaiki?");
		chat.findViewById(R.id.btn_hapus).performClick();
		idle();
		// stub.chats keeps posts in arrival order, so index 0 is this send.
		assertEquals("budi", stub.chats.get(0).optString("id_user"));
		assertEquals("", text.getText().toString());
		assertEquals("budi: Lubang & retak, kapan diperbaiki?", shown(chat, 0));
	}

	@Test
	public void anEmptyMessageIsRefused() {
		DetailActivity chat = openChat();
		chat.findViewById(R.id.btn_hapus).performClick();
		idle();
		assertEquals("Text Masih Kosong!!!", ShadowToast.getTextOfLatestToast());
		// No request reached kirim_chat, so the stub holds no messages.
		assertEquals(0, stub.chats.size());
	}

	@Test
	public void heldMessagesAreNotFetchedAgain() throws Exception {
		officeWrites("Diterima");
		DetailActivity chat = openChat();
		officeWrites("Sudah diperbaiki");
		// Advancing the main looper by ten seconds lets any delayed work the screen scheduled run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Two rows means the first message, already held on the phone, was not stored a second
		// time when the second one arrived.
		assertEquals(2, db.get_D_Chat("budi-1").size());
		assertEquals("Dinas PU: Sudah diperbaiki", shown(chat, 1));
	}

	@Test
	public void aReopenedChatListsTheMessagesThePhoneHolds() throws Exception {
		officeWrites("Segera kami tangani");
		choose(openChat(), R.id.kembali);
		assertEquals("Dinas PU: Segera kami tangani", shown(openChat(), 0));
	}

	@Test
	public void withTheServerDownTheSyncAndTheSendTellTheUserFromAPhonesWorkerThread() throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// A real single thread replaces AppRun's inline executor, so doInBackground runs off the
		// main thread as it would on a phone.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		stub.stop();
		DetailActivity chat = openChat();
		// A single-thread executor runs its tasks in order, so waiting on this empty task returns
		// only after the queued sync has finished; idle then delivers its onPostExecute.
		worker.submit(() -> { }).get();
		idle();
		assertTrue(ShadowToast.showedToast("Gagal request dari server"));
		ShadowToast.reset();
		((EditText) chat.findViewById(R.id.editText1)).setText("Halo");
		chat.findViewById(R.id.btn_hapus).performClick();
		worker.submit(() -> { }).get();
		idle();
		assertTrue(ShadowToast.showedToast("Gagal request dari server"));
		// The dialog shown during the send must be dismissed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// shutdownNow ends the worker thread so it does not outlive the test.
		worker.shutdownNow();
	}

	@Test
	public void aClosedChatStopsAskingTheServer() throws Exception {
		MenuActivity home = Robolectric.setupActivity(MenuActivity.class);
		shadowOf((ListView) home.findViewById(R.id.listhome)).performItemClick(0);
		// The ActivityController is kept so the chat can be taken through pause, stop and destroy;
		// opened() returns only the activity.
		ActivityController<DetailActivity> chat = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		idle();
		choose(chat.get(), R.id.kembali);
		chat.pause().stop().destroy();
		officeWrites("Diterima");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// No stored message after ten seconds means nothing fetched from the stub once the chat
		// was destroyed.
		assertEquals(0, db.get_D_Chat("budi-1").size());
	}

	@Test
	public void kembaliClosesTheChat() {
		DetailActivity chat = openChat();
		choose(chat, R.id.kembali);
		assertTrue(chat.isFinishing());
	}
}
