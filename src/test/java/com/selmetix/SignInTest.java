/*
 * Tests sign-in and home against StubServer. signInAs fills the login form and taps the button;
 * AppRun's inline executor runs the request at once, and idle delivers the answer. The tests cover
 * a good and a wrong password, a user already stored by signIn skipping the form, the order of the
 * home list and the extras of a tap, and the three options menu items.
 */
package com.selmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppRun {

	LoginActivity signInAs(String user, String pwd) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.ed_username)).setText(user);
		((EditText) login.findViewById(R.id.ed_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		idle();
		return login;
	}

	@Test
	public void signingInKeepsTheUserAndOpensHome() {
		LoginActivity login = signInAs("budi", "rahasia");
		// getUserAktif returning budi shows that the login stored the row.
		assertEquals("budi", db.getUserAktif());
		assertTrue(login.isFinishing());
		MenuActivity home = opened(login, MenuActivity.class);
		assertEquals("Pengguna: Budi Santoso", ((TextView) home.findViewById(R.id.lbl_user)).getText().toString());
	}

	@Test
	public void aWrongPasswordStaysWithTheServersMessage() {
		LoginActivity login = signInAs("budi", "salah");
		// The toast shows the stub's msg unchanged rather than a text of the app's own.
		assertEquals("Nama pengguna atau kata sandi salah", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getUser().isEmpty());
		assertFalse(login.isFinishing());
		// No started intent means home never opened.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aKeptUserSkipsTheForm() {
		signIn();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// setup runs onCreate, which finishes at once for a stored user.
		assertTrue(login.isFinishing());
		opened(login, MenuActivity.class);
	}

	@Test
	public void homeListsTheNewestReportFirstAndATapOpensItsChat() throws Exception {
		signIn();
		db.Add_d_laporan("budi-0", "budi", "JL003", "Jalan Pemuda", "Zm90bw==", "110.4", "-7.8", "A", "Retak");
		// The pause of more than a second keeps the two inserts apart in time, so the newer
		// report, budi-1, is expected at position 0.
		Thread.sleep(1100);
		db.Add_d_laporan("budi-1", "budi", "JL001", "Jalan Sudirman", "Zm90bw==", "110.4", "-7.8", "A", "Lubang");
		MenuActivity home = Robolectric.setupActivity(MenuActivity.class);
		ListView list = (ListView) home.findViewById(R.id.listhome);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("budi-1", chat.getStringExtra("KD_LAPOR"));
		assertEquals("Jalan Sudirman", chat.getStringExtra("NM_JALAN"));
		assertEquals("Lubang", chat.getStringExtra("KETERANGAN"));
		assertEquals("Zm90bw==", chat.getStringExtra("FOTO"));
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		signIn();
		MenuActivity home = Robolectric.setupActivity(MenuActivity.class);
		int[] items = { R.id.menu_lapor, R.id.menu_verif, R.id.menu_upload };
		Class<?>[] screens = { Laporan.class, VerifActivity.class, UploadActivity.class };
		for (int i = 0; i < items.length; i++) {
			choose(home, items[i]);
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own item's screen.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
