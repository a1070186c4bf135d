package com.melnefen.autodial.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.DialServer;

/** The app against the stand-in dial and upload server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	static final String NUMBER = "9876543210";
	Application app;
	SharedPreferences prefs;
	DialServer server;
	File uploads;
	ActivityController<LoginActivity> controller;
	LoginActivity activity;

	@Before
	public void startServer() throws Exception {
		uploads = Files.createTempDirectory("uploads").toFile();
		server = new DialServer(0, 0, uploads, "C100:7:Asha");
		server.begin();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString(Config.URL_PREF, "127.0.0.1:" + server.getPort())
				.putString(Config.URLAUDIO_PREF, "127.0.0.1:" + server.getHttpPort()).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() throws Exception {
		server.end();
	}

	/** Opens the screen as the launcher does; with a saved client code, until it is logged in. */
	void open(String savedCode) {
		prefs.edit().putString(Config.PREF_CLIENT_CODE, savedCode).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
		activity = controller.get();
		if (savedCode.length() > 0) {
			waitFor(() -> status().equals("Connected"));
		}
	}

	String status() {
		return LoginActivity.txtstatus.getText().toString();
	}

	void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next message the server receives that holds the text; earlier ones are passed over. */
	String receive(String text) {
		String[] msg = { "" };
		waitFor(() -> {
			String m = server.received.poll();
			msg[0] = m == null ? "" : m;
			return msg[0].contains(text);
		});
		return msg[0];
	}

	/** A file where the recorder wrote, in the AutoLead folder. */
	File recording(String name, String voice) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "AutoLead");
		dir.mkdirs();
		return Files.write(new File(dir, name).toPath(), voice.getBytes()).toFile();
	}
}
