package com.melnefen.autodial.web;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

// Uploads every recording in the AutoLead folder to the audio server and deletes each one it took.
public class AutoMyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead").listFiles();
				if (files != null) {
					for (File fl : files) {
						if (doFileUpload(fl)) {
							System.out.println("filedeleted...." + fl + " " + fl.delete());
						}
					}
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private boolean doFileUpload(File fl) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(this);
			String clcd = sharedPrefs1.getString(Config.PREF_TELLYCALLER_ID, "");
			String urlServer1 = sharedPrefs1.getString(Config.URLAUDIO_PREF, "203.0.113.10");
			if (!urlServer1.contains("http:") && !urlServer1.contains("https:")) {
				urlServer1 = "http://" + urlServer1;
			}
			HttpPost postRequest = new HttpPost(urlServer1 + "/uploadAudioFIleAPI");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("file", new FileBody(fl));
			reqEntity.addPart("tellcallerid", new StringBody(clcd));
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			System.out.println("Auto upload " + fl.getName() + ": " + response.getStatusLine());
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
