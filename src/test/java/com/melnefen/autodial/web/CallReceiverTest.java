package com.melnefen.autodial.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;

public class CallReceiverTest extends AppCase {

	@Test
	public void outgoingCallIsStoredAndRecordedUntilIdle() {
		outgoing("0" + NUMBER);
		assertEquals("0" + NUMBER, prefs.getString(Config.PREF_OUTGOING, ""));
		assertEquals("CALL", prefs.getString(Config.PREF_KEY, ""));
		String path = prefs.getString(Config.PREF_FILE_PATH, "");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "AutoLead"), new File(path).getParentFile());
		ShadowMediaRecorder recorder = shadowOf(CallReceiver.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(path, recorder.getOutputPath());
		hangUp();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		prefs.edit().putString(Config.PREF_CALL_RECORS, "false").commit();
		outgoing("0" + NUMBER);
		assertEquals("", prefs.getString(Config.PREF_FILE_PATH, "x"));
	}

	@Test
	public void callResultIsReportedAndSentAgainOnDisconnect() throws Exception {
		File recording = dialAndCall(42);
		String report = receive("AutoDialDisconnectRequest_Accepted");
		assertTrue(report, report.contains("'Callstatus': 'Success','Callduration': '42','Audiofilename': '" + recording.getName() + "'"));
		assertTrue(report, report.contains("\"FID\":\"F1\""));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(AutoMyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		server.command("end 7 " + NUMBER);
		assertEquals(report, receive("AutoDialDisconnectRequest_Accepted"));
	}

	@Test
	public void failedCallIsReportedAndItsRecordingDeleted() throws Exception {
		File recording = dialAndCall(0);
		assertTrue(receive("AutoDialDisconnectRequest_Accepted").contains("'Callstatus': 'Fail','Callduration': '0'"));
		waitFor(() -> !recording.exists());
	}

	/** The server's dial request, then the phone's part in the call, then the screen again. */
	private File dialAndCall(int duration) throws Exception {
		open("C100");
		server.command("dial 7 F1 " + NUMBER);
		receive("AutoDialRequest_Accepted");
		String dialled = shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart();
		outgoing(dialled);
		File recording = recording(new File(prefs.getString(Config.PREF_FILE_PATH, "")).getName(), "voice");
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).call = new Object[] {
				dialled, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), duration };
		hangUp();
		controller.pause().resume();
		return recording;
	}

	private void outgoing(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void hangUp() {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's call log, holding one call. */
	public static class CallLogProvider extends ContentProvider {
		Object[] call;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {
					CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION });
			cursor.addRow(call);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
