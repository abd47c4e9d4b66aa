package com.selmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selmetix.stub.StubServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app against the stub server, with a task's background work done at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	StubServer stub;
	DbClass db;

	@Before
	public void startStub() throws IOException {
		stub = new StubServer();
		System.setProperty("selmetix.server", stub.address());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		db = new DbClass(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void signIn() {
		db.AddUser("budi", "rahasia", "Budi Santoso");
	}

	/** Picks item from the screen's own options menu. */
	static void choose(Activity screen, int item) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(item));
	}

	/** The screen that from opened, checked to be a cls, started as Android would. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Posts a form to the stub as the road office's own system would. */
	void post(String endpoint, String body) throws IOException {
		URLConnection conn = new URL(stub.address() + StubServer.LAPOR + endpoint).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		conn.getInputStream().close();
	}
}
