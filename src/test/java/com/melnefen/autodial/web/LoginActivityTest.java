package com.melnefen.autodial.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.DialServer;

public class LoginActivityTest extends AppCase {

	@Test
	public void startLogsInWithTheSavedCode() {
		open("C100");
		assertTrue(receive("Authorization").contains("'ClientCode': 'C100'"));
		assertEquals("C100", ((EditText) activity.findViewById(R.id.txtUserId)).getText().toString());
		assertEquals("Welcome Asha", ShadowToast.getTextOfLatestToast());
		assertEquals("7", prefs.getString(Config.PREF_TELLYCALLER_ID, ""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AutoLead").isDirectory());
	}

	@Test
	public void startWithoutNetworkDoesNotConnect() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("");
		assertEquals("No Network", status());
		assertTrue(server.connections().isEmpty());
	}

	@Test
	public void loginButtonSendsTheCode() {
		open("");
		EditText code = activity.findViewById(R.id.txtUserId);
		activity.findViewById(R.id.btnLoginOK).performClick();
		assertEquals("Invalid Tellycaller Id.", ShadowToast.getTextOfLatestToast());

		code.setText("X9");
		activity.findViewById(R.id.btnLoginOK).performClick();
		receive("'ClientCode': 'X9'");
		waitFor(() -> "Invalid Client Code.".equals(ShadowToast.getTextOfLatestToast()));

		code.setText("C100");
		activity.findViewById(R.id.btnLoginOK).performClick();
		waitFor(() -> "Welcome Asha".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Connected", status());
		assertEquals("C100", prefs.getString(Config.PREF_CLIENT_CODE, ""));
	}

	@Test
	public void pingsAndReconnectsAfterThreeMissedPongs() throws Exception {
		open("C100");
		String ping = "";
		while (!ping.contains("PING")) {
			ping = server.received.poll(10, TimeUnit.SECONDS);
		}
		assertTrue(ping.contains("'TelecallerId':'7'"));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 50; i++) { // the PONG comes back
			looper.idle();
			Thread.sleep(10);
		}
		assertEquals("Connected", status());

		int port = server.getPort();
		server.end();
		for (int i = 0; i < 3; i++) {
			looper.idleFor(Duration.ofSeconds(10));
		}
		assertEquals("Connected", status());
		looper.idleFor(Duration.ofSeconds(10));
		assertEquals("ReConnecting", status());

		server = new DialServer(port, 0, uploads, "C100:7:Asha");
		server.begin();
		looper.idleFor(Duration.ofSeconds(10));
		receive("'ClientCode': 'C100'");
		waitFor(() -> status().equals("Connected"));
	}

	@Test
	public void settingsShowAndSaveTheValues() {
		open("");
		activity.findViewById(R.id.imagesettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText url = dialog.findViewById(R.id.edtmainurl);
		assertEquals("127.0.0.1:" + server.getPort(), url.getText().toString());
		url.setText("ws:1");
		dialog.findViewById(R.id.btnsavesettings).performClick();
		assertEquals("Invalid URL.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		url.setText("ws://127.0.0.1:6001");
		((EditText) dialog.findViewById(R.id.edtaudiourl)).setText("127.0.0.1:6002");
		((CheckBox) dialog.findViewById(R.id.chkboxcallrecord)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.checkPingPong)).setChecked(false);
		((EditText) dialog.findViewById(R.id.edtcustomeprefix)).setText("0");
		dialog.findViewById(R.id.btnsavesettings).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("ws://127.0.0.1:6001", prefs.getString(Config.URL_PREF, ""));
		assertEquals("127.0.0.1:6002", prefs.getString(Config.URLAUDIO_PREF, ""));
		assertEquals("false", prefs.getString(Config.PREF_CALL_RECORS, ""));
		assertFalse(prefs.getBoolean("chkpingpong", true));
		assertEquals("0", prefs.getString("preficscode", ""));

		activity.findViewById(R.id.imagesettings).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertFalse(((CheckBox) dialog.findViewById(R.id.chkboxcallrecord)).isChecked());
		assertEquals("0", ((EditText) dialog.findViewById(R.id.edtcustomeprefix)).getText().toString());
		dialog.findViewById(R.id.btncancelsettings).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void permissionButtonOpensTheAppDetails() {
		open("");
		activity.findViewById(R.id.imagepermission).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.melnefen.autodial.web", details.getDataString());
	}

	@Test
	public void dialRequestDialsOnlyAValidNumberOfThisTelecaller() {
		prefs.edit().putString("preficscode", "0").commit();
		open("C100");
		server.command("dial 7 F1 " + NUMBER);
		String accepted = receive("AutoDialRequest_Accepted");
		assertTrue(accepted, accepted.contains("'Lastcallno': '" + NUMBER + "'") && accepted.contains("\"FID\":\"F1\""));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0" + NUMBER, call.getDataString());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CallReceiver.class)));

		server.command("dial 7 F2 12345678");
		assertTrue(receive("AutoDialRequest_Accepted").contains("'Callstatus': 'Fail'"));
		assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());

		server.command("dial 8 F3 " + NUMBER);
		waitFor(() -> "Telecaller Id not matched.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logoutButtonLogsOut() {
		prefs.edit().putBoolean("chkpingpong", false).commit(); // no PONG comes after the logout
		open("C100");
		activity.findViewById(R.id.btnLogoutOK).performClick();
		assertTrue(receive("Logout_Request").contains("'TelecallerId':'7'"));
		assertLoggedOut();
	}

	@Test
	public void logoutRequestIsAnsweredAndLogsOut() {
		prefs.edit().putBoolean("chkpingpong", false).commit();
		open("C100");
		server.command("logout");
		assertTrue(receive("Logout_Request").contains("'TelecallerId':'7'"));
		assertLoggedOut();
	}

	private void assertLoggedOut() {
		assertEquals("Disconnected", status());
		assertEquals("", ((EditText) activity.findViewById(R.id.txtUserId)).getText().toString());
		assertEquals("", prefs.getString(Config.PREF_CLIENT_CODE, "x"));
	}
}
