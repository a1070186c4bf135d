package com.melnefen.autodial.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// Captures the dialled call for LoginActivity and records it into the AutoLead folder.
public class CallReceiver extends BroadcastReceiver {
	static MediaRecorder recorder;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			System.out.println("outgoing call====" + number);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String path = "";
			if (sharedPrefs.getString(Config.PREF_CALL_RECORS, "true").equalsIgnoreCase("true")) {
				path = startRecording(number);
			}
			Editor editor = sharedPrefs.edit();
			editor.putString(Config.PREF_OUTGOING, number);
			editor.putString(Config.PREF_KEY, "CALL");
			editor.putString(Config.PREF_FILE_PATH, path);
			editor.commit();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			stopRecording();
		}
	}

	private String startRecording(String number) {
		stopRecording();
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead",
				number + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".3gp");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			return file.getAbsolutePath();
		} catch (Exception e) {
			System.out.println("unable to record the call====" + e);
			stopRecording();
			return "";
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}
}
