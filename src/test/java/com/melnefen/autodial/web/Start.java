package com.melnefen.autodial.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test of the suite: opens LoginActivity under Robolectric as the launcher does, with
 * the server settings pointed at the stand-in on this machine (-Dserver, -Daudio; -Dcode saves a client code),
 * idles its main looper as time passes and prints what the screen shows until it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Config.URL_PREF, System.getProperty("server", "127.0.0.1:5002"))
				.putString(Config.URLAUDIO_PREF, System.getProperty("audio", "127.0.0.1:5003"))
				.putString(Config.PREF_CLIENT_CODE, System.getProperty("code", "")).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		String shown = "";
		while (true) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String screen = "screen: " + LoginActivity.txtstatus.getText() + " | toast: " + ShadowToast.getTextOfLatestToast();
			if (!screen.equals(shown)) {
				System.out.println(shown = screen);
			}
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
				System.out.println("started: " + started.getAction() + " " + started.getData());
			}
		}
	}
}
