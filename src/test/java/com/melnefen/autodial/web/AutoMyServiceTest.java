package com.melnefen.autodial.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AutoMyServiceTest extends AppCase {

	@Test
	public void audioFilesDialogUploadsTheFiles() throws Exception {
		open("C100");
		activity.findViewById(R.id.imageaudiofile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnupload).performClick();
		assertTrue(ShadowToast.showedToast("There is no any Audio Files are available in Folder."));

		File one = recording("one.3gp", "first call");
		File two = recording("two.3gp", "second call");
		activity.findViewById(R.id.imageaudiofile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.play_file_list);
		assertEquals(2, list.getAdapter().getCount());
		dialog.findViewById(R.id.btnupload).performClick();
		waitFor(() -> ShadowToast.showedToast("Upload Files Sucessfully..."));
		assertUploaded(one, "first call");
		assertUploaded(two, "second call");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void refusedUploadKeepsTheRecording() throws Exception {
		File one = recording("one.3gp", "first call");
		prefs.edit().putString(Config.URLAUDIO_PREF, "127.0.0.1:" + server.getHttpPort() + "/old").commit();
		open("");
		activity.findViewById(R.id.imageaudiofile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnupload).performClick();
		waitFor(() -> ShadowToast.showedToast("Upload Files Failed..."));
		assertTrue(one.exists());
	}

	@Test
	public void uploadLeavesTheScreenFree() throws Exception {
		File one = recording("one.3gp", "first call");
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/uploadAudioFIleAPI", exchange -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			server.handle(exchange);
		});
		slow.start();
		prefs.edit().putString(Config.URLAUDIO_PREF, "127.0.0.1:" + slow.getAddress().getPort()).commit();
		open("");
		activity.findViewById(R.id.imageaudiofile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnupload).performClick();
		assertTrue(one.exists());
		waitFor(() -> !one.exists());
		slow.stop(0);
	}

	@Test
	public void serviceUploadsAndDeletesEveryRecording() throws Exception {
		prefs.edit().putString(Config.PREF_TELLYCALLER_ID, "7").commit();
		File one = recording("one.3gp", "first call");
		File two = recording("two.3gp", "second call");
		ServiceController<AutoMyService> service = Robolectric.buildService(AutoMyService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertUploaded(one, "first call");
		assertUploaded(two, "second call");
	}

	private void assertUploaded(File recording, String voice) throws Exception {
		assertFalse(recording.exists());
		assertArrayEquals(voice.getBytes(), Files.readAllBytes(new File(uploads, "7/" + recording.getName()).toPath()));
	}
}
