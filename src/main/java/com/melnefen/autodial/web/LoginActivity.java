/*
 * Runs the phone as a dialer controlled by a server. It keeps a WebSocket session to a
 * configurable server, authorizes with a saved client code, and acts on server messages that place
 * a call, end a call or log out. A Handler-driven runner sends a ping every ten seconds and starts
 * recovery after three unanswered pings; pongcount is the shared counter, and PONG replies and
 * successful authorization reset it. After a dialed call, onResume starts a chain of PostTask,
 * SendCallResult and PostTaskUpload, which read the call log for the duration, build a result
 * packet kept in preferences and start uploading recordings. Almost all state passes through the
 * default SharedPreferences, and the recordings live in the AutoLead folder on external storage.
 */
package com.melnefen.autodial.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Button btnLoginOK,btnLogoutOK;
	/**
	 * Static, so it belongs to the class and each onCreate reassigns it. Every status change
	 * writes statuscon first and then copies it into this view, and the socket callbacks reach it
	 * only through runOnUiThread.
	 */
	static TextView txtstatus;
	ArrayList<ModelClassLogin> arraylist = new ArrayList<ModelClassLogin>();
	private EditText txtUserId;
	private ImageView imagesettings,imageaudiofile;
	public Context context;
	/**
	 * Last status text meant for the label ("Connected", "Not Connected", "No Network",
	 * "ReConnecting", "Disconnected"). Some paths set it without refreshing the label, so the next
	 * ping or logout shows the value.
	 */
	public static String statuscon="";
	/**
	 * fAdapter and play_file_list are fields so that doFileUpload, running on a worker thread, can
	 * post a fresh adapter onto the same list after each uploaded file is deleted.
	 */
	private ArrayAdapter<String> fAdapter;
	private ListView play_file_list;
	/**
	 * Created while the activity is built on the main thread, so it is bound to the main looper.
	 * runner therefore always executes on the UI thread and may touch views directly.
	 */
	private Handler hand = new Handler();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		txtUserId = findViewById(R.id.txtUserId);
		btnLoginOK = findViewById(R.id.btnLoginOK);
		btnLogoutOK = findViewById(R.id.btnLogoutOK);
		imagesettings = findViewById(R.id.imagesettings);
		imageaudiofile = findViewById(R.id.imageaudiofile);
		txtstatus = findViewById(R.id.txtstatus);
		Button imagepermission = findViewById(R.id.imagepermission);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		String clcd = sharedPrefs.getString(Config.PREF_CLIENT_CODE, "");
		// Prefills the box with the client code that saveLoginDetails stored, so a returning user
		// need not retype it. Logout writes an empty string here.
		txtUserId.setText(clcd);
	

		// Lifts the StrictMode thread checks for this thread, so disk reads and network calls made
		// from UI callbacks are not reported as policy violations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	          StrictMode.setThreadPolicy(policy);
		}
	                    
		
		imageaudiofile.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v1) {
	        	showAllAudioFileUpload();
	        }
		});
		
		imagepermission.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v1) {
	        	try{
	        		// Opens this app's system settings page so the user can grant permissions by
	        		// hand. Any failure to start it is only logged.
	        		final Intent i = new Intent();
					i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.setData(Uri.parse("package:" + context.getPackageName()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);        	
					context.startActivity(i);
	        	}catch (Exception e) {
	        		e.printStackTrace();
				}
	        	
	        }
		});
		
		imagesettings.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				final Dialog dialog2 = new Dialog(LoginActivity.this);
				dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog2.setContentView(R.layout.settings);
				dialog2.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
				final EditText edtmainurl = dialog2.findViewById(R.id.edtmainurl);
				final EditText edtaudiourl = dialog2.findViewById(R.id.edtaudiourl);
				final CheckBox chkboxcallrecord = dialog2.findViewById(R.id.chkboxcallrecord);
				final CheckBox checkPingPong = dialog2.findViewById(R.id.checkPingPong);
				final EditText edtcustomeprefix = dialog2.findViewById(R.id.edtcustomeprefix);
				Button btnsavesettings = dialog2.findViewById(R.id.btnsavesettings);
				Button btncancelsettings = dialog2.findViewById(R.id.btncancelsettings);
				
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				String mainurl = sharedPrefs.getString(Config.URL_PREF, "203.0.113.10:5002");
				String audiourl = sharedPrefs.getString(Config.URLAUDIO_PREF, "203.0.113.10");
				// The call-recording flag is stored as the string "true" or "false", not as a
				// boolean, hence the equalsIgnoreCase check. The ping flag next to it is a real
				// boolean under the key "chkpingpong".
				String callrecords = sharedPrefs.getString(Config.PREF_CALL_RECORS, "true");
				boolean chkpng = sharedPrefs.getBoolean("chkpingpong", true);
				String prfics = sharedPrefs.getString("preficscode", "");
				
				edtcustomeprefix.setText(prfics);
				checkPingPong.setChecked(chkpng);
				if(callrecords.equalsIgnoreCase("true")){
					chkboxcallrecord.setChecked(true);
				}else{
					chkboxcallrecord.setChecked(false);
				}
				edtmainurl.setText(mainurl);
				edtaudiourl.setText(audiourl);
				
				btncancelsettings.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						dialog2.dismiss();	
					}
				});
				btnsavesettings.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
							String mainurlinfo = edtmainurl.getText().toString();
							String audiourlinfo = edtaudiourl.getText().toString();
							String preficsinfo = edtcustomeprefix.getText().toString();
							// Both URLs must be longer than five characters. For example "1.2.3"
							// has length 5 and is rejected, and nothing is saved until both fields
							// pass.
							if(mainurlinfo.length()<=5){
								Toast.makeText(LoginActivity.this, "Invalid URL.", Toast.LENGTH_SHORT).show();
							}else if(audiourlinfo.length()<=5){
								Toast.makeText(LoginActivity.this, "Invalid URL.", Toast.LENGTH_SHORT).show();
							}else{
								String strbool = "";
								if(chkboxcallrecord.isChecked()){
									strbool = "true";
								}else{
									strbool = "false";
								}
								boolean chkbl = checkPingPong.isChecked();
								SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
								Editor editor = sharedPrefs.edit();
								editor.putString(Config.URL_PREF, mainurlinfo);
								editor.putString(Config.URLAUDIO_PREF, audiourlinfo);
								editor.putString(Config.PREF_CALL_RECORS, strbool);
								editor.putString("preficscode", preficsinfo);
								editor.putBoolean("chkpingpong", chkbl);
								// commit writes synchronously, so the runner and connectWebSocket
								// see the new values on their next read.
								editor.commit();
								
								try{
									// Removing first keeps at most one runner pending. The chain
									// restarts only when the socket is open and pinging is ticked.
									// With no client yet, getConnection on a null field throws,
									// and the catch leaves the runner stopped.
									hand.removeCallbacks(runner);
									if(mWebSocketClient.getConnection().isOpen()){
										if(chkbl){
											hand.post(runner);
										}
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								dialog2.dismiss();
					        }	
					}	
				});
				dialog2.show();
			}
		});
		
		
		btnLogoutOK.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				try{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					// Logout is keyed by the telecaller id the server returned at authorization,
					// not by the typed client code. With no stored id nothing is sent, but the
					// local teardown below still runs.
					String clcd = sharedPrefs.getString(Config.PREF_TELLYCALLER_ID, "");
					String ssd = "{'TelecallerId':'<clcd>','Type':'Logout_Request','Status':'Logout Request is Sended.'}";
					ssd = ssd.replace("<clcd>", clcd);
					if (clcd.length() > 0) {
						System.out.println("sending logout............");
						System.out.println(ssd);
						try{
							txtstatus.setText(statuscon);
							mWebSocketClient.send(ssd);
						}catch(Exception e){
							e.printStackTrace();
						}	
					}
				}catch (Exception e) {
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					System.out.println("connection error ping==========");
					e.printStackTrace();
				}
				
				// Closing, resetting the status and blanking the saved client code happen even
				// when the send failed, so the next start shows an empty id box.
				try {
					if(mWebSocketClient != null){
						mWebSocketClient.close();
					}
					statuscon="Disconnected";
					txtstatus.setText(statuscon);
					txtUserId.setText("");
					saveLoginDetails("");
				} catch (Exception e) {
					System.out.println("socket Close connection error--------");
				}
				
				try{
					// Stops the ping chain. Otherwise later ticks would keep raising pongcount on
					// the closed socket and end up reconnecting.
					hand.removeCallbacks(runner);
				}catch (Exception e) {
					System.out.println("error to handler ping stop=====");
					e.printStackTrace();
				}
	        }
			});
		
		btnLoginOK.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// The trimmed input is saved as the client code before any network step, so onOpen
	        	// of a new connection reads this value.
	        	String uname = txtUserId.getText().toString().trim();
	    		if (uname.length() <= 0) {
	    			Toast.makeText(LoginActivity.this, "Invalid Tellycaller Id.",Toast.LENGTH_SHORT).show();
	    		} else {
	    			saveLoginDetails(uname);
	    			try{
	    				if(mWebSocketClient != null){
		    				// With an open socket the authorization is sent at once. statuscon
		    				// becomes "Connected" here, but the label is refreshed only when the
		    				// server's Authorization reply arrives.
		    				if(mWebSocketClient.getConnection().isOpen()){
		    					Toast.makeText(LoginActivity.this, "Connection Open.", Toast.LENGTH_SHORT).show();
		    					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		    					String clcd = sharedPrefs.getString(Config.PREF_CLIENT_CODE, "");
		    					// Outgoing messages are single-quoted JSON-like text. "<clcd>" is
		    					// a placeholder swapped for the saved client code, so code ABC
		    					// gives 'ClientCode': 'ABC'.
		    					String ssd = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'\t}";
		    					ssd = ssd.replace("<clcd>", clcd);
		    					if (clcd.length() > 0) {
		    						System.out.println("sending client code");
		    						System.out.println(ssd);
		    						try{
		    							// Only a return value of 1 from AppUtils.internet lets the
		    							// send go ahead; any other value shows "No Network".
		    							int inter = AppUtils.internet(LoginActivity.this);
										if(inter==1){
											statuscon = "Connected";
											mWebSocketClient.send(ssd);
										}else{
											statuscon="No Network";
											txtstatus.setText(statuscon);
										}
										
		    						}catch (Exception e) {
		    							Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		    							System.out.println("socket open connection error--------");
									}
		    					}	
		    				}else{
		    					// A client that exists but is closed is not reused.
		    					// connectWebSocket builds a new one, and authorization is then
		    					// sent from its onOpen.
		    					try{
		    						int inter = AppUtils.internet(LoginActivity.this);
		    						if(inter==1){
		    							statuscon="Not Connected";
		    							txtstatus.setText(statuscon);
		    							connectWebSocket();
		    						}else{
		    							statuscon="No Network";
		    							txtstatus.setText(statuscon);
		    						}
									
	    						}catch (Exception e) {
	    							Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
	    							System.out.println("socket open connection error--------");
								}
		    				}
	    				}else{
	    					try{
	    						int inter = AppUtils.internet(LoginActivity.this);
	    						if(inter==1){
	    							statuscon="Not Connected";
	    							txtstatus.setText(statuscon);
	    							connectWebSocket();
	    						}else{
	    							statuscon="No Network";
	    							txtstatus.setText(statuscon);
	    						}
								
    						}catch (Exception e) {
    							Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
    							System.out.println("socket open connection error--------");
							}
	    				}
	    			}catch(Exception e){
	    				e.printStackTrace();
	    			}
	    			
	    		}
	        }
	    });
		
		// A newly created activity has no client yet, so this block normally ends in
		// connectWebSocket. The status reads "Not Connected" until an Authorization reply
		// succeeds.
		try{
			if(mWebSocketClient != null){
				if(mWebSocketClient.getConnection().isOpen()){
					Toast.makeText(LoginActivity.this, "Connection Opened.", Toast.LENGTH_SHORT).show();
					statuscon="Connected";
					txtstatus.setText(statuscon);
				}else{
					Toast.makeText(LoginActivity.this, "Connection Closed. Connecting...", Toast.LENGTH_SHORT).show();
					try{
						int inter = AppUtils.internet(LoginActivity.this);
						if(inter==1){
							statuscon="Not Connected";
							txtstatus.setText(statuscon);
							connectWebSocket();
						}else{
							statuscon="No Network";
							txtstatus.setText(statuscon);
						}
						
					}catch (Exception e) {
						Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("socket open connection error--------");
					}
				}
			}else{
				Toast.makeText(LoginActivity.this, "Connection Closed. Connecting...", Toast.LENGTH_SHORT).show();
				try{
					int inter = AppUtils.internet(LoginActivity.this);
					if(inter==1){
						statuscon="Not Connected";
						txtstatus.setText(statuscon);
						connectWebSocket();
					}else{
						statuscon="No Network";
						txtstatus.setText(statuscon);
					}
					
				}catch (Exception e) {
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					System.out.println("socket open connection error--------");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Makes sure the recordings folder exists at start, and shows a toast when it cannot be
		// written.
		makeOutputFile();
	}
	
	
	

	/**
	 * Shows a full-screen dialog listing the recordings folder. makeOutputFile runs first so the
	 * listing has a folder to read. Upload closes the dialog before uploadAudioFiles starts its
	 * worker thread; back only closes the dialog.
	 */
	private void showAllAudioFileUpload() {
		final Dialog viewDialog = new Dialog(LoginActivity.this);
		viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflator.inflate(R.layout.call_log, null);
		viewDialog.setContentView(dialogView);
		dialogView.setBackgroundColor(Color.WHITE);
		viewDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		viewDialog.show();
		play_file_list = dialogView.findViewById(R.id.play_file_list);
		Button btnback=dialogView.findViewById(R.id.btnback);
		Button btnupload=dialogView.findViewById(R.id.btnupload);
		makeOutputFile();
		// The names are whatever getAllAudioFiles found, including entries that are not audio. An
		// empty folder gives an empty list.
		List<String> listAudiofile =getAllAudioFiles();
		System.out.println("listAudiofile=="+listAudiofile.size());
		fAdapter=new ArrayAdapter<String>(this,R.layout.spinnertitle, listAudiofile);
		play_file_list.setAdapter(fAdapter);
		fAdapter.notifyDataSetChanged();
		
		btnupload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				viewDialog.dismiss();
				uploadAudioFiles();
	        	}
		}); 
		btnback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				viewDialog.dismiss();
	        	}
		});  
	}

	
	// uploads the recordings off the UI thread and tells whether every file went through
	private void uploadAudioFiles() {
		// The list is taken once here, so files that appear while the worker runs are not uploaded
		// in this pass.
		final List<String> listAudiofile =getAllAudioFiles();
        if(listAudiofile.size()<=0){
	    	Toast.makeText(LoginActivity.this, "There is no any Audio Files are available in Folder.", Toast.LENGTH_SHORT).show();
	    }else{
	    	new Thread(new Runnable() {
	    	public void run() {
	    	boolean uploaded = true;
	    	try{
	    		// Files are sent one at a time in list order. The index is passed on only so
	    		// doFileUpload can number its toast.
	    		for(int i=0;i<listAudiofile.size();i++){
	    			String filename = listAudiofile.get(i);
					System.out.println("Receive filename:::"+filename);
					File dir = new File(Environment.getExternalStorageDirectory()
							.toString()+"/AutoLead");
					System.out.println("path before = " + dir.getAbsolutePath());
					String selectedPath1 = dir.getAbsolutePath()+"/"+filename;
					System.out.println("selectedPath1=="+selectedPath1);
					// The &= keeps the loop going after a failed file: one failure makes the final
					// toast report failure while the remaining files are still tried. An exception
					// outside doFileUpload ends the loop with the result so far.
					uploaded &= doFileUpload(selectedPath1,i);
	    		}
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    	final boolean done = uploaded;
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			Toast.makeText(LoginActivity.this, done ? "Upload Files Sucessfully..." : "Upload Files Failed...", Toast.LENGTH_SHORT).show();
	    		}
	    	});
	    	}
	    	}).start();
	    }
	}

	
	/**
	 * Sends one recording as a multipart POST and deletes the local copy only after an HTTP 200,
	 * then returns true. Any exception, including a non-200 reply, returns false and keeps the
	 * file for a later attempt. It runs on the upload worker thread, so every UI change is posted
	 * through runOnUiThread.
	 */
	private boolean doFileUpload(String filePath,int i) {
		
		try {
			SharedPreferences sharedPrefs1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String clcd = sharedPrefs1.getString(Config.PREF_TELLYCALLER_ID, "");
			String urlServer1 = sharedPrefs1.getString(Config.URLAUDIO_PREF,"203.0.113.10");
			if(!urlServer1.contains("http:") && !urlServer1.contains("https:")){
				urlServer1 = "http://"+urlServer1;
			}
			System.out.println("Profile Upload URL...... :- " + urlServer1+"/uploadAudioFIleAPI");
			File fl = new File(filePath);
			
			// The whole file is read into memory in 2 KB chunks before the request is built. read
			// returns -1 at end of stream, which ends the loop.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(fl);
			byte[] buf = new byte[2048];
			  int n = -1;
			  
			  while ((n = in.read(buf)) >= 0) {
			    out.write(buf, 0, n);
			  }
			  in.close();
			  byte[] data = out.toByteArray();
			// create http client and set parameter.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(urlServer1+"/uploadAudioFIleAPI");
			// for upload audio file
			ByteArrayBody bab = new ByteArrayBody(data, fl.getName());
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The request carries the parts "file" and "tellcallerid". The telecaller id comes
			// from authorization and is empty before the first successful login.
			reqEntity.addPart("file", bab);
			
			
			reqEntity.addPart("tellcallerid", new StringBody(clcd));
			postRequest.setEntity(reqEntity);
			
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder s = new StringBuilder();

			// The reply body is drained and joined without line breaks so it can go into the error
			// message below.
			while ((sResponse = reader.readLine()) != null) {
				s.append(sResponse);
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			// Throwing here sends control to the catch, so a refused upload returns false and
			// skips the delete below.
			if(response.getStatusLine().getStatusCode() != 200){
				throw new IOException("Upload refused: " + response.getStatusLine() + " " + s);
			}
			// The toast number is one-based: the first file, i=0, shows "1 Audio upload to server
			// successfully."
			final int cc = i+1;
			runOnUiThread(new Runnable() {
				public void run() {
			try{
				Toast.makeText(LoginActivity.this, cc+" Audio upload to server successfully.", Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
				e.printStackTrace();
			}
				}
			});
			
			System.out.println("Response:>>>>>>>>>> " + s);
		    File fi = new File(filePath);
		    fi.delete();
			System.out.println("filedeleted...."+fi);  
			
			// The folder is listed again after the delete, so the dialog's list shows only the
			// files that remain.
			final List<String> listAudiofile =getAllAudioFiles();
			System.out.println("listAudiofile=="+listAudiofile.size());
			runOnUiThread(new Runnable() {
				public void run() {
			fAdapter=new ArrayAdapter<String>(LoginActivity.this,R.layout.spinnertitle, listAudiofile);
			play_file_list.setAdapter(fAdapter);
			fAdapter.notifyDataSetChanged();
				}
			});
			return true;
		} catch (Exception e) {
		    e.printStackTrace();
		    System.out.println("Exception--->" + e);
		    return false;
		}
	}

	
	/**
	 * Called by runner on each tick. While pongcount is 2 or less it raises the count and sends a
	 * PING. Once the count passes 2 it stops pinging and tries to recover instead. Starting from
	 * 0, ticks one to three send pings and raise the count to 3, and the fourth tick, about 30
	 * seconds after the first, takes the recovery branch. Nothing here resets the count, so
	 * recovery repeats every tick until a PONG or a successful Authorization reply arrives.
	 */
	private void connectWebSocketping() {
		System.out.println("enter in socketping=============");
		if(pongcount>2){
			System.out.println("ping > 2==========");
			
			try{
				statuscon="ReConnecting";
				txtstatus.setText(statuscon);
			}catch (Exception e) {
				System.out.println("error to handler close=====");
				e.printStackTrace();
			}
			
			try{
				if(mWebSocketClient != null){
					System.out.println("socket not null===========");
					// An open socket that has gone quiet is re-authorized rather than replaced. A
					// closed one is closed again and replaced by a new client from
					// connectWebSocket.
					if(mWebSocketClient.getConnection().isOpen()){
						System.out.println("connection open==========");
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						String clcd = sharedPrefs.getString(Config.PREF_CLIENT_CODE, "");
						String ssd = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'\t}";
						ssd = ssd.replace("<clcd>", clcd);
						if (clcd.length() > 0) {
							System.out.println("sending client code reconnecting====");
							System.out.println(ssd);
							try{
								mWebSocketClient.send(ssd);
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}	
					}else{
						System.out.println("connection closed=========");
						try{
							mWebSocketClient.close();
							connectWebSocket();
						}catch (Exception e) {
							Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							System.out.println("socket open connection error--------");
						}
					}
				}else{
					System.out.println("socket null=============");
					try{
						connectWebSocket();
					}catch (Exception e) {
						Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("socket open connection error--------");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try{
				// The count is raised before the checks below, so a ping skipped for a missing id
				// or for lack of network still moves toward the recovery threshold.
				pongcount++;
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				// Pings carry the telecaller id from authorization, so no PING is sent until the
				// server has accepted the client code at least once.
				String clcd = sharedPrefs.getString(Config.PREF_TELLYCALLER_ID, "");
				String ssd = "{'TelecallerId':'<clcd>','Type':'PING-PONG','Msg':'PING'}";
				ssd = ssd.replace("<clcd>", clcd);
				if (clcd.length() > 0) {
					System.out.println("sending ping............");
					System.out.println(ssd);
					try{
						int inter = AppUtils.internet(LoginActivity.this);
						if(inter==1){
							txtstatus.setText(statuscon);
							mWebSocketClient.send(ssd);
						}else{
							statuscon="No Network";
							txtstatus.setText(statuscon);
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}	
				}
			}catch (Exception e) {
				Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				System.out.println("connection error ping==========");
				e.printStackTrace();
				// An exception outside the inner handlers returns before the count is logged;
				// pongcount has already been raised.
				return;
			}
			System.out.println("ping-pong count=="+pongcount);
		}
	}

	
	/**
	 * Number of pings sent since the last PONG or successful Authorization reply. The runner
	 * raises it, and onMessage resets it on the UI thread.
	 */
	private int pongcount = 0;
	// pings the server every 10 seconds while ping-pong is enabled
	private Runnable runner = new Runnable() {
		  @Override
	      public void run() {
			  try
			    {
				   
		    	   try{
		    		   // The flag is read again on every tick, so unticking it in settings stops
		    		   // the chain at the next run.
		    		   boolean chkpigpog = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getBoolean("chkpingpong", true);
		    		   if(chkpigpog){
		    			   try{
							   connectWebSocketping();
							   // Rescheduling itself after each ping forms the chain. Every place
							   // that starts the chain calls removeCallbacks first, so two chains
							   // never run at once.
							   hand.postDelayed(runner, 10000);
						   }catch(Exception e){
							   System.out.println("socket connection error--------");
						   }
		    		   }else{
		    			   try{
		   					hand.removeCallbacks(runner);
						   }catch(Exception e){
							   System.out.println("socket connection error--------");
						   }
		    		   }
				   }catch (Exception e) {
					e.printStackTrace();
				   }
			    }catch(Exception e){
				  e.printStackTrace();
				}
		  }
	};
	

	/**
	 * Creates the AutoLead folder on external storage when it is missing, or warns with a toast
	 * when it exists but is not writable. The file list and the uploader build their paths from
	 * this same folder.
	 */
	private void makeOutputFile() {
		File dir = new File(Environment.getExternalStorageDirectory()
				.toString()+"/AutoLead");
		System.out.println("Location==== "+dir);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception e) {
				System.out.println("RecordService::makeOutputFile unable to create directory "
								+ dir + ": " +e.getMessage());
				Toast.makeText(LoginActivity.this,"CallRecorder was unable to create the directory " + dir+ " to store recordings: "+e,Toast.LENGTH_SHORT).show();
			}
		} else if (!dir.canWrite()) {
			System.out.println("RecordService::makeOutputFile does not have write permission for directory: " + dir);
			Toast.makeText(LoginActivity.this,"CallRecorder does not have write permission for the directory directory " + dir+ " to store recordings",Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * Stores the given text as the client code. An empty string is how logout clears it, and
	 * onCreate and every authorization packet read it back.
	 */
	protected void saveLoginDetails(String uname) {
		SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		Editor editor12 = sharedPrefs22.edit();
		editor12.putString(Config.PREF_CLIENT_CODE, uname);
		editor12.commit();
	}

	
	/**
	 * The single live socket. connectWebSocket replaces it, and each sender either checks it for
	 * null or relies on a surrounding catch.
	 */
	private WebSocketClient mWebSocketClient;
	
	/**
	 * Builds a new client from the saved main URL and starts connecting. connect returns at once,
	 * and the callbacks below arrive on the library's own thread, so they reach views only through
	 * runOnUiThread. A malformed URL stops here with "Not Connected" and leaves the previous
	 * client in the field.
	 */
	private void connectWebSocket() {
		URI uri;
		try {
			System.out.println("connecting websocket");
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
    		String apiurl = sharedPrefs.getString(Config.URL_PREF, "203.0.113.10:5002");
    		if(apiurl.startsWith("ws:")){
				uri = new URI(apiurl);
    		}else{
    			uri = new URI("ws://"+apiurl);
    		}
		} catch (URISyntaxException e) {
			System.out.println("connection error==========");
			Toast.makeText(LoginActivity.this,"Socket Connection Error.", Toast.LENGTH_SHORT).show();
			statuscon="Not Connected";
			txtstatus.setText(statuscon);
			e.printStackTrace();
			return;
		}
		mWebSocketClient = new WebSocketClient(uri, new Draft_17()) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				System.out.println("websocket opened");
				// Authorization is sent automatically on every new connection, so reconnects made
				// by the ping runner log in again without user action. With no saved client code
				// nothing is sent.
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				String clcd = sharedPrefs.getString(Config.PREF_CLIENT_CODE, "");
				String ssd = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'\t}";
				ssd = ssd.replace("<clcd>", clcd);
				if (clcd.length() > 0) {
					System.out.println("sending client code");
					System.out.println(ssd);
					try{
							int inter = AppUtils.internet(LoginActivity.this);
							if(inter==1){
								mWebSocketClient.send(ssd);
								runOnUiThread(new Runnable(){
			        					public void run(){
			        						Toast.makeText(LoginActivity.this, "Now Connecting TelleCaller.", Toast.LENGTH_SHORT).show();
			        					}
								});
							}else{
								statuscon="No Network";
								runOnUiThread(new Runnable(){
									public void run(){
										txtstatus.setText(statuscon);
									}
								});
							}
							
					}catch(Exception e){
						e.printStackTrace();
					}	
				}
			}
			// Each message is handled on the UI thread. A message without "[" is wrapped, so a
			// single object and an array are parsed the same way:
			// {'Type':'PING-PONG','Msg':'PONG'} becomes a one-element array. Each element is then
			// handled according to its Type, compared without case, and unknown types are ignored.
			public void onMessage(final String text) {
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("response = " + text);
						try {
							String msg = text;
							if(!msg.contains("[")){
								msg = "[" + text + "]";	
							}
							JSONArray ja = new JSONArray(msg);
							for (int i = 0; i < ja.length(); i++) {
								final JSONObject jo = ja.getJSONObject(i);
								
								// A missing Type, or any other missing field read below, throws
								// JSONException. That ends processing of the remaining elements
								// and shows the parser's message.
								final String result1 = jo.getString("Type").trim();
								System.out.println("Type=="+result1);
								
								if(result1.equalsIgnoreCase("Authorization")){
									final String st1 = jo.getString("Status").trim();
									System.out.println("status=="+st1);
									// "Success" anywhere in Status counts as success. The id and
									// name the server assigned are stored for pings, logout and
									// dial checks, pongcount resets, and the ping chain restarts
									// if it is enabled.
									if(st1.contains("Success")){
										pongcount = 0;
										final String tid1 = jo.getString("TelecallerId").trim();
										final String tnm1 = jo.getString("TelecallerName").trim();
										SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
										Editor editor12 = sharedPrefs22.edit();
										editor12.putString(Config.PREF_TELLYCALLER_ID, tid1);
										editor12.putString(Config.PREF_TELLYCALLER_NAME, tnm1);
										editor12.commit();
										try{
		        							Toast.makeText(LoginActivity.this, "Welcome "+tnm1, Toast.LENGTH_SHORT).show();
		        						}catch(Exception ee3){
		        							ee3.printStackTrace();
		        						}
										try{
											statuscon="Connected";
											txtstatus.setText(statuscon);
										}catch (Exception e) {
										}
										try{
											hand.removeCallbacks(runner);
										}catch (Exception e) {
											System.out.println("error to handler close=====");
											e.printStackTrace();
										}
										
										try{
											SharedPreferences sharedPrefs221 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
											boolean chkpigpog = sharedPrefs221.getBoolean("chkpingpong", true);
											if(chkpigpog){
												hand.post(runner);
											}
										}catch (Exception e) {
											System.out.println("error to handler ping=====");
										}
									}else if(st1.contains("Invalid")){
		        						try{
		        							Toast.makeText(LoginActivity.this, st1, Toast.LENGTH_SHORT).show();
										}catch(Exception ee3){
		        							ee3.printStackTrace();
		        						}
		        						System.out.println("enter in invalid authorization code===========");
		        						try{
		        							hand.removeCallbacks(runner);
										}catch (Exception e) {
											System.out.println("error to handler close=====");
											e.printStackTrace();
										}
										
		        					}else{
		        						try{
		        							Toast.makeText(LoginActivity.this, st1, Toast.LENGTH_SHORT).show();
		        						}catch(Exception ee3){
		        							ee3.printStackTrace();
		        						}
		        						
		        						try{
											hand.removeCallbacks(runner);
										}catch (Exception e) {
											System.out.println("error to handler close=====");
											e.printStackTrace();
										}
		        						
		        						try{
											SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
											boolean chkpigpog = sharedPrefs22.getBoolean("chkpingpong", true);
											if(chkpigpog){
												hand.post(runner);
											}
										}catch (Exception e) {
											System.out.println("error to handler ping=====");
										}
		        						
		        					}
								}else if(result1.equalsIgnoreCase("PING-PONG")){
									final String st1 = jo.getString("Msg").trim();
									// Any Msg containing "PONG" shows the link is alive, so the
									// missed-ping count drops to 0 and the status returns to
									// "Connected".
									if(st1.contains("PONG")){
										pongcount = 0;
										System.out.println("ping-pong count=="+pongcount);
										try{
											statuscon="Connected";
											txtstatus.setText(statuscon);
										}catch (Exception e) {
										}
									}
								}else if(result1.equalsIgnoreCase("MOBILE_NO_AUTO_DIAL_REQUEST")){
									final String tellid1 = jo.getString("TelecallerId").trim();
										
									// State from any previous dial is wiped before the telecaller
									// id is checked. Even a request for another telecaller
									// therefore clears PREF_KEY, the stored result packet and the
									// FID.
									SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
									final String preftid = sharedPrefs22.getString(Config.PREF_TELLYCALLER_ID, "");
									final String callprf = sharedPrefs22.getString("preficscode", "");
									
									SharedPreferences sharedPrefs2210 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
									Editor editor120 = sharedPrefs2210.edit();
									editor120.putString(Config.PREF_KEY, "");
									editor120.putString(Config.PREF_CALL_PACKET, "");
									editor120.putString(Config.PREF_FID_PACKET, "");
									editor120.commit();
									
									// The ids are compared trimmed and without case. Requests
									// addressed to another telecaller are only shown as a toast.
									if(tellid1.trim().equalsIgnoreCase(preftid.trim())){
										final String st1 = jo.getString("Status").trim();
										final String fid1 = jo.getString("FID").trim();
										// Only a Status containing "Make" leads to a call; other
										// statuses end here with the state already cleared.
										if(st1.contains("Make")){
											
											final String mob1 = jo.getString("MobileNo").trim();
											SharedPreferences sharedPrefs221 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
											Editor editor12 = sharedPrefs221.edit();
											// The number is stored under two keys. PostTask waits
											// for PREF_RECORD_MOB in the call log, while
											// PostTask.onPostExecute and PostTaskUpload look for
											// PREF_LAST_MOBILE. The FID is kept for the result
											// packet that SendCallResult builds.
											editor12.putString(Config.PREF_LAST_MOBILE, mob1);
											editor12.putString(Config.PREF_RECORD_MOB, mob1);
											editor12.putString(Config.PREF_KEY, "");
											editor12.putString(Config.PREF_FID_PACKET, fid1);
											editor12.putString(Config.PREF_CALL_PACKET, "");
											editor12.commit();
											// Numbers shorter than 9 characters get a Fail packet
											// instead of a call: "12345678" has 8 and is refused,
											// while "123456789" is dialed.
											if(mob1.length()>=9){
												try{
														// The dial time is saved in PREF_CALL_DATE as
														// yyyy-MM-dd HH:mm:ss before the acceptance is sent.
														SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
														Date now = new Date();
														String strDate = sdfDate.format(now);
														Editor editor121 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
														editor121.putString(Config.PREF_CALL_DATE, strDate);
														editor121.commit();
												        // The acceptance packet echoes the number,
												        // telecaller id and FID through the <mob>, <tid> and
												        // <fid> placeholders.
												        String ssd = "{\"TelecallerReqInfo\":{'Lastcallno': '<mob>','Callstatus': 'Connect Request Accepted','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialRequest_Accepted\",\"FID\":\"<fid>\"}";
												            ssd = ssd.replace("<mob>", mob1);
												            ssd = ssd.replace("<tid>", tellid1);
												            ssd = ssd.replace("<fid>", fid1);
												            System.out.println(ssd);
												            mWebSocketClient.send(ssd);
												            
												            // CallReceiver is enabled just before dialing so it
												            // receives this call's events. PostTask switches it
												            // off again after the call-log lookup.
												            ComponentName receiver1 = new ComponentName(LoginActivity.this, CallReceiver.class);
															PackageManager pm1 = LoginActivity.this.getPackageManager();
															pm1.setComponentEnabledSetting(receiver1,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
															
												            // The saved prefix is placed directly in front of
												            // the number, so prefix "0" and number "123456789"
												            // dial tel:0123456789. ACTION_CALL places the call
												            // without a confirmation screen and needs the call
												            // permission; a failure is only logged.
												            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+callprf+mob1));
												            startActivity(callIntent);
												}catch (Exception e) {
													e.printStackTrace();
												}
									        }else{
									        	try{
													Toast.makeText(LoginActivity.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
												}catch(Exception ee4){
													ee4.printStackTrace();
												}
												// The Fail packet for a short number has the same
												// Type as the acceptance but carries no FID.
												String ssd = "{\"TelecallerReqInfo\":{'Lastcallno': '<mob>','Callstatus': 'Fail','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialRequest_Accepted\"}";
									            ssd = ssd.replace("<mob>", mob1);
									            ssd = ssd.replace("<tid>", tellid1);
									            System.out.println(ssd);
									            mWebSocketClient.send(ssd);
									        } 
									}
									}else{
										try{
											Toast.makeText(LoginActivity.this, "Telecaller Id not matched.", Toast.LENGTH_SHORT).show();
										}catch(Exception ee3){
											ee3.printStackTrace();
										}
										
									}
								}else if(result1.equalsIgnoreCase("MOBILE_NO_AUTO_DIAL_DISCONNECT_REQUEST")){
									final String tellid1 = jo.getString("TelecallerId").trim();
									
									SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
									final String preftid = sharedPrefs22.getString(Config.PREF_TELLYCALLER_ID, "");
									if(tellid1.trim().equalsIgnoreCase(preftid.trim())){
										final String st1 = jo.getString("Status").trim();
										// Only a Status containing "End", for this telecaller, has
										// any effect. The result packet stored by SendCallResult
										// is sent again when it is longer than 2 characters and
										// mentions this number, so the server gets the outcome of
										// the call it is ending. A non-matching or empty packet is
										// cleared instead.
										if(st1.contains("End")){
											
											final String mob1 = jo.getString("MobileNo").trim();
											SharedPreferences sharedPrefs28 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
											String ssd = sharedPrefs28.getString(Config.PREF_CALL_PACKET, "");
											try{
												if(ssd.length()>2){
													if(ssd.contains(mob1)){
														System.out.println("send last saved packet=========");
														mWebSocketClient.send(ssd);
													}else{
														SharedPreferences.Editor editor120 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
														editor120.putString(Config.PREF_CALL_PACKET, "");
														editor120.commit();
													}
												}else{
													SharedPreferences.Editor editor120 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
													editor120.putString(Config.PREF_CALL_PACKET, "");
													editor120.commit();
												}
											}catch (Exception e) {
												e.printStackTrace();
											}
											
											System.out.println("discconnect call============");
											// ends the active call through the hidden ITelephony interface
											try{
												// Reflection reaches a non-public method, so any
												// lookup or invoke failure lands in the catch and is
												// only logged. The stored packet above has already
												// been sent by then.
												TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
												Class<?> classTelephony = telephonyManager.getClass();
												final Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
												methodGetITelephony.setAccessible(true);

												final Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);
												final Class<?> telephonyInterfaceClass = telephonyInterface.getClass();
												final Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

												methodEndCall.invoke(telephonyInterface);
											}catch (Exception e) {
												System.out.println("error to end call============");
												e.printStackTrace();
											}
											
										}
									}else{
										try{
											Toast.makeText(LoginActivity.this, "Telecaller Id not matched.", Toast.LENGTH_SHORT).show();
										}catch(Exception ee3){
											ee3.printStackTrace();
										}
										
									}
								}else if(result1.equalsIgnoreCase("Logout_Request")){
									// A logout started by the server matches the logout button:
									// stop pings, send back a Logout_Request with the stored
									// telecaller id, close the socket, then clear the status, the
									// id box and the saved client code.
									System.out.println("Logout_Request=====");
									try{
										System.out.println("Logout_Request=====ping pong stop");
										hand.removeCallbacks(runner);
									}catch (Exception e) {
										System.out.println("error to handler ping stop=====");
										e.printStackTrace();
									}
									
									try{
										SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
										String clcd = sharedPrefs.getString(Config.PREF_TELLYCALLER_ID, "");
										String ssd = "{'TelecallerId':'<clcd>','Type':'Logout_Request','Status':'Logout Request is Sended.'}";
										ssd = ssd.replace("<clcd>", clcd);
										if (clcd.length() > 0) {
											System.out.println("sending logout............");
											try{
												txtstatus.setText(statuscon);
												mWebSocketClient.send(ssd);
												System.out.println("sending======"+ssd);
											}catch(Exception e){
												e.printStackTrace();
											}	
										}else{
											System.out.println("TelecallerId not get............"+clcd);
										}
									}catch (Exception e) {
										Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
										System.out.println("connection error ping==========");
										e.printStackTrace();
									}
									try {
										System.out.println("prpare close socket=======");
										// Closing and clearing share one try, so if close throws,
										// the screen and the saved client code stay as they were.
										mWebSocketClient.close();	
										statuscon="Disconnected";
										txtstatus.setText(statuscon);
										txtUserId.setText("");
										saveLoginDetails("");
									} catch (Exception e) {
										System.out.println("socket Close connection error--------");
									}
								}
							}
						} catch (JSONException e) {
								Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
								e.printStackTrace();	
							}
					}
				});
			}
			// Only logs. Reconnecting is left to the ping runner while it runs, so a close after
			// logout or after an Invalid reply is not followed by a reconnect.
			@Override
			public void onClose(int i, String s, boolean b) {
				System.out.println("Websocket Closed = " + s);
			}
			// Errors arrive on the socket thread, so the message is moved to the UI thread for the
			// toast.
			@Override
			public void onError(final Exception e) {
				try {
					runOnUiThread(new Runnable(){
	        					public void run(){
							       Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
	        					} 
	        				});
	        			}catch (Exception e0) { 
	        				e0.printStackTrace();
	        			}
				System.out.println("Websocket Error = " + e.getMessage());
			}
			
		};
		// The field is assigned before connect is called, so onOpen and onMessage, which send
		// through mWebSocketClient, see this new client.
		mWebSocketClient.connect();
	}
	
	
	/**
	 * Picks up after a dial. When PREF_KEY holds "CALL" (compared without case) and PREF_OUTGOING
	 * holds a number, CallReceiver is enabled and PostTask starts reading the call log. Any other
	 * key does nothing, including the empty string that the dial and result paths write.
	 * super.onResume runs after this check.
	 */
	@Override
	protected void onResume() {
		try{
			System.out.println("on resume");
			SharedPreferences sharedPrefs28 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String key = sharedPrefs28.getString(Config.PREF_KEY, "");
			System.out.println("on resume key="+key);
			if (key != null && !key.equalsIgnoreCase("")) {
				if(key.equalsIgnoreCase("CALL")){
					String mblname = sharedPrefs28.getString(Config.PREF_OUTGOING, "");
					if(mblname!=null && mblname.length()>0){
						System.out.println("onresume prepare for new call============");
						ComponentName receiver1 = new ComponentName(LoginActivity.this, CallReceiver.class);
						LoginActivity.this.getPackageManager().setComponentEnabledSetting(receiver1,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
						new PostTask().execute("");
					}else{
						System.out.println("onresume not get mobile no========");
					}
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	/**
	 * First of three chained steps after a call. In the background it polls the call log for the
	 * dialed number; then, on the UI thread, it saves the call duration and starts SendCallResult.
	 */
	public class PostTask extends AsyncTask<String, Integer, String> {
		String resp = "";
		protected String doInBackground(String... paramArrayOfParams) {
			System.out.println("====PostTask===doInBackground===");
			// Up to four tries one second apart, about four seconds, for the call to appear in the
			// log. The loop leaves early once the log line contains PREF_RECORD_MOB; an empty
			// PREF_RECORD_MOB matches at once.
			for(int i=0;i<4;i++){
				try{
					SharedPreferences sharedPrefs118 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					String mblname = sharedPrefs118.getString(Config.PREF_OUTGOING, "");		
					String mbno = sharedPrefs118.getString(Config.PREF_RECORD_MOB, "");
					System.out.println("PREF_RECORD_MOB==" + mbno+"++"+mblname);
					if(mblname!=null && mblname.length()>0){
						resp = getCallDetails(mblname);
						if(resp != null){
							if(resp.contains(mbno)){
								System.out.println("resp PostTask===" + resp + "----PostTask=="+mbno);
								break;
							}
						}	
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The receiver is disabled whether or not the call was found, so it is switched off
			// again after each lookup.
			ComponentName receiver = new ComponentName(LoginActivity.this, CallReceiver.class);
			LoginActivity.this.getPackageManager().setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		    return ("All Done!");
		}
		
		protected void onPostExecute(String result) {
			System.out.println("==start===PostTask=====onPostExecute====");
			SharedPreferences sharedPrefs221 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			// The check uses PREF_LAST_MOBILE, not the PREF_RECORD_MOB the loop waited for. If
			// resp lacks this number, no result is sent.
			String mbno = sharedPrefs221.getString(Config.PREF_LAST_MOBILE, "1111");
			System.out.println("PREF_LAST_MOBILE==" + mbno+"--"+resp);
			try{
				if(resp.contains(mbno)){
					
					final List<String> arr = new ArrayList<String>();
					// Splits getCallDetails' "number,OUTGOING,date,duration" on commas. For
					// "0123456789,OUTGOING,<date>,42", token 2 is the date and token 3, "42", is
					// the duration in seconds. Fewer than four tokens throws, and the catch stores
					// "0" as the duration.
					StringTokenizer tokens = new StringTokenizer(resp, ",");
			        while (tokens.hasMoreTokens()) {
			            String token = tokens.nextToken().trim();
			        	arr.add(token);
			        }
			        final String dur = arr.get(3);
			        String callDate = arr.get(2);
			        System.out.println("dur=="+dur);
			        System.out.println("callDate=="+callDate);
					
					SharedPreferences sharedPrefs12 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					Editor editor12 = sharedPrefs12.edit();
					editor12.putString(Config.PREF_CALL_DURATION, dur);
					editor12.commit();
					
					// SendCallResult runs on the thread pool where available, so its wait does not
					// queue behind other AsyncTasks on the serial executor.
					try{
						SendCallResult task = new SendCallResult();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							task.execute();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					System.out.println("mob not contains============");
				}
				
			}catch(Exception e){
				e.printStackTrace();
				SharedPreferences sharedPrefs12 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				Editor editor12 = sharedPrefs12.edit();
				editor12.putString(Config.PREF_CALL_DURATION, "0");
				editor12.commit();
				
			}
			System.out.println("==end===PostTask=====onPostExecute====");
		}
	}
	
	
	/**
	 * Waits two seconds, then builds the call result packet from preferences. It stores the packet
	 * as PREF_CALL_PACKET so a later disconnect request can send it again, sends it if the socket
	 * is open, and finally starts PostTaskUpload when auto upload is on.
	 */
	public class SendCallResult extends AsyncTask<String, Void, String>{
	     @Override
	     protected String doInBackground(String... arg0) {
	          // The background work is only this pause; all reading and sending happen in
	          // onPostExecute on the UI thread.
	          String response = "";
	          try {
	        	 Thread.sleep(2000);
	          } catch (InterruptedException e) {
			e.printStackTrace();
		}
	        return response;
	     }
	    @Override
	    protected void onPostExecute(String result) {
	    	System.out.println("onpost to send packet=========================");
	    	try{
	    		SharedPreferences sharedPrefs33 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				String flnmpth = sharedPrefs33.getString(Config.PREF_FILE_PATH, "");
				System.out.println("flnmpth before=="+flnmpth);
				try{
					// Only the file name of the recording path is reported:
					// "/storage/AutoLead/rec1.amr" becomes "rec1.amr". A value without "/" is used
					// whole.
					if(flnmpth.contains("/")){
						flnmpth = flnmpth.substring(flnmpth.lastIndexOf("/")+1, flnmpth.length());
					}
			 }catch(Exception e){
					e.printStackTrace();
			}
				System.out.println("flnmpth after=="+flnmpth);
				String duro = sharedPrefs33.getString(Config.PREF_CALL_DURATION, "0");
				String mob1 = sharedPrefs33.getString(Config.PREF_OUTGOING, "");
				String preftid = sharedPrefs33.getString(Config.PREF_TELLYCALLER_ID, "");
				String preffid1 = sharedPrefs33.getString(Config.PREF_FID_PACKET, "");
				System.out.println("PREF_FID_PACKET======="+preffid1);
	    		String ssd = "";
	    		try{
					// A duration of exactly "0", which is also the default when none was saved,
					// marks the call Fail with 'NA' as the file name. Any other value is reported
					// as Success with the duration and file name.
					if(duro.equalsIgnoreCase("0")){
						System.out.println("fail response=========");
						try{
							ssd = "{\"TelecallerReqInfo\":{'lastcallno': '<mob>','Callstatus': 'Fail','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialDisconnectRequest_Accepted\",\"FID\":\"<fid2>\"}";
							ssd = ssd.replace("<mob>", mob1);
						    ssd = ssd.replace("<tid>", preftid);
						    ssd = ssd.replace("<fid2>", preffid1);
						    System.out.println(ssd);
						    Editor editor12 = sharedPrefs33.edit();
							// Clearing PREF_KEY means a later onResume will not start PostTask
							// again for the same call.
							editor12.putString(Config.PREF_CALL_PACKET, ssd);
							editor12.putString(Config.PREF_KEY, "");
							editor12.commit();
						}catch(Exception ee4){
							Toast.makeText(LoginActivity.this, ee4.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}else{
						System.out.println("success response=========");
						try{
							ssd = "{\"TelecallerReqInfo\":{'lastcallno': '<mob>','Callstatus': 'Success','Callduration': '<dur>','Audiofilename': '<flnm>'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialDisconnectRequest_Accepted\",\"FID\":\"<fid1>\"}";
							ssd = ssd.replace("<mob>", mob1);
						    ssd = ssd.replace("<dur>", duro);
						    ssd = ssd.replace("<tid>", preftid);
						    ssd = ssd.replace("<fid1>", preffid1);
						    ssd = ssd.replace("<flnm>", flnmpth);
						    Editor editor12 = sharedPrefs33.edit();
							editor12.putString(Config.PREF_CALL_PACKET, ssd);
							editor12.putString(Config.PREF_KEY, "");
							editor12.commit();
				       		System.out.println(ssd);
						}catch(Exception ee4){
							Toast.makeText(LoginActivity.this, ee4.getMessage(), Toast.LENGTH_SHORT).show();
						}	
					}
				}catch(Exception ee4){
					ee4.printStackTrace();
				}
				
				System.out.println("iscallfinish flase========");
	    		try{
					// The packet is sent at most once here. If the socket is closed or missing, it
					// stays only in PREF_CALL_PACKET.
					if(mWebSocketClient != null){
						if(mWebSocketClient.getConnection().isOpen()){
				            mWebSocketClient.send(ssd);
				            try{
				            	Toast.makeText(LoginActivity.this, "Send Successfully.", Toast.LENGTH_SHORT).show();
				            }catch(Exception ee4){
								ee4.printStackTrace();
							}
						}else{
							try{
								Toast.makeText(LoginActivity.this, "Connection not open. So request not send...", Toast.LENGTH_SHORT).show();
							}catch(Exception ee4){
								ee4.printStackTrace();
							}
						}
					}else{
						try{
							Toast.makeText(LoginActivity.this, "Connection not established. So request not send...", Toast.LENGTH_SHORT).show();
						}catch(Exception ee4){
							ee4.printStackTrace();
						}
					}
	    		}catch(Exception e){
					e.printStackTrace();
				}
	    		
	    		try{
					// The auto-upload flag lives in a separate private file named "MyPref", not in
					// the default preferences used elsewhere. A missing value counts as "true".
					String autoupldpref = getSharedPreferences("MyPref",MODE_PRIVATE).getString("autoupload", "true");
					System.out.println("onresume===="+"autoupload====="+autoupldpref);	
					if(autoupldpref.equalsIgnoreCase("true")){
						System.out.println("=====start on resume for upload file========="); 
						new PostTaskUpload().execute("");
					}
	    		}catch (Exception e) {
					e.printStackTrace();
				}
	    	}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
	
	
	
	
	/**
	 * Last step of the chain. It polls the call log again for PREF_LAST_MOBILE, then either
	 * deletes the recording of a zero-length call or starts the background upload.
	 */
	private class PostTaskUpload extends AsyncTask<String, Integer, String> {
		String resp = "";
		protected String doInBackground(String... paramArrayOfParams) {
			// Same four one-second tries as PostTask, leaving early once the log line holds the
			// last dialed number.
			for(int i=0;i<4;i++){
				try{
					SharedPreferences sharedPrefs118 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					String mblname = sharedPrefs118.getString(Config.PREF_OUTGOING, "");
					String mbno = sharedPrefs118.getString(Config.PREF_LAST_MOBILE, "1111");
					if(mblname!=null && mblname.length()>0){
						resp = getCallDetails(mblname);
						System.out.println("response in PostTaskUpload ===" + resp);
						if(resp != null){
							if(resp.contains(mbno)){
								System.out.println("respPostTaskUpload===" + resp + "----PostTaskUpload"+mbno);
								break;
							}
						}	
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("=====end on resume for loop mobile no PostTaskUpload =========");
		    return ("All Done!");
		}
		
		protected void onPostExecute(String result) {
			try{
				// An empty result means no outgoing call to that number was found; nothing happens
				// and the recording stays in the folder.
				if(!resp.equalsIgnoreCase("")){
				
					final List<String> arr = new ArrayList<String>();
					StringTokenizer tokens = new StringTokenizer(resp, ",");
					while (tokens.hasMoreTokens()) {
			            String token = tokens.nextToken().trim();
			        	arr.add(token);
			        }
			        final String dur = arr.get(3);
					// A duration of "0" deletes the recording at PREF_FILE_PATH and clears that
					// key. Paths of 4 characters or fewer are left alone.
					if(dur.equalsIgnoreCase("0")){
						System.out.println("PostTaskUpload fail  enter onresume delete file===========");
						try{
							SharedPreferences sharedPrefs33 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							String flnmpth = sharedPrefs33.getString(Config.PREF_FILE_PATH, "");
							System.out.println("PREF_FILE_PATH PostTaskUpload============="+flnmpth);
							if(flnmpth.length()>4){
								File fi = new File(flnmpth);
								boolean deleted = fi.delete();
								System.out.println("PostTaskUpload file deleted======" + deleted);
								Editor editor12 = sharedPrefs33.edit();
								editor12.putString(Config.PREF_FILE_PATH, "");
								editor12.commit();
								System.out.println("PREF_FILE_PATH blank posttaskuplod delete file==============");
							}
						}catch (Exception e) {
							e.printStackTrace();
							System.out.println("PostTaskUpload temp file not deleted======");
						}
					}else{
						try{
							Toast.makeText(LoginActivity.this, "success   enter onresume uploadfile====", Toast.LENGTH_SHORT).show();
	        			}catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("success   enter onresume uploadfile========");
						uploadAudioFilesBack();
					}
				}
			}catch(Exception e){
				// Any exception while parsing, such as fewer than four tokens, falls back to
				// uploading.
				uploadAudioFilesBack();
				System.out.println("exception success enter onresume uploadfile========");
			}	
		}
	}
	
	
	/**
	 * Hands uploading to AutoMyService instead of uploading here, and starts the service only when
	 * the recordings folder lists at least one entry.
	 */
	private void uploadAudioFilesBack() {
		try{
		List<String> listAudiofile =getAllAudioFiles();
        if(listAudiofile.size()<=0){
	    	Toast.makeText(LoginActivity.this, "There is no any Audio Files are available in Folder.", Toast.LENGTH_SHORT).show();
	    }else{
	    	try{
	    		 	try {
	    		 		System.out.println("Auto upload service run Main Activity=========");
						Intent i = new Intent(context, AutoMyService.class);
						startService(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
	    	}catch (Exception e) {
				e.printStackTrace();
			}
	    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	 /**
	  * Reads the whole call log newest first and returns the first outgoing entry whose number
	  * contains the target's last ten characters, formatted as "number,OUTGOING,date,duration". It
	  * returns an empty string when nothing matches or the query fails, and never returns null.
	  */
	 private String getCallDetails(String mblname) {
		 StringBuffer sb = new StringBuffer();
		 try {
			 Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,null, null, CallLog.Calls.DATE + " DESC");
			 if (managedCursor != null) {
				 try{
		         int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
		         int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
		         int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
		         int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
		         // temp stays 1 until the first match and is then raised, so later matching rows
		         // are read but not appended.
		         int temp = 1;
		         while (managedCursor.moveToNext()) {
		        	 String phNumber=managedCursor.getString(number);   
			            String callType=managedCursor.getString(type);
			            String callDate=managedCursor.getString(date);
			            Date callDayTime=new Date(Long.valueOf(callDate));
			            // The hh pattern gives a 12-hour clock without an AM/PM marker.
			            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			            String convrtDate = sdf.format(callDayTime);
			            String callDuration=managedCursor.getString(duration);
			            // dir starts as OUTGOING, so a type other than incoming or missed, or one
			            // that fails to parse, also counts as outgoing.
			            String dir="OUTGOING";
		            try {
		            	switch( Integer.parseInt( callType ) ) {
		            	case CallLog.Calls.OUTGOING_TYPE:
		            		dir="OUTGOING";
		            		break;
		            	case CallLog.Calls.INCOMING_TYPE:
		            		dir="INCOMING";
		            		break;
		            	case CallLog.Calls.MISSED_TYPE:
		            		dir="MISSED";
		            		break;
		            	}
		            }catch (Exception ee) {
						ee.printStackTrace();
					}
		            
		            try{
		            	// Long targets are cut to their last ten characters: "0091123456789" (13
		            	// characters) becomes "1123456789", so a number saved with a prefix still
		            	// matches a log entry stored without it. This runs on every row but
		            	// changes the value only once.
		            	if(mblname.length()>10){
		            	  mblname = mblname.substring(mblname.length()-10);
		            }
		            }catch (Exception ee) {
						ee.printStackTrace();
					}
		        
		            // only the latest outgoing call to the number is kept
		            if(phNumber.contains(mblname) || phNumber.equalsIgnoreCase(mblname)){
		            	if(dir.equalsIgnoreCase("OUTGOING")){
		            		if(temp == 1){
		            			sb.append(phNumber+","+dir+","+convrtDate+","+callDuration);
		            			temp++;
		            			System.out.println("call details=="+temp+"=="+sb.toString());
		            		}
		            	 }	
		            }
		          }
		         
		            try{
				        managedCursor.close();
		            }catch(Exception e){
		            	e.printStackTrace();
		            }
		          
		          }catch (Exception e) {
						System.out.println("get calldetails error----");
						e.printStackTrace();
					}
		    }
		 }catch (Exception e) {
			e.printStackTrace();
		}
	return sb.toString(); 
	}
	
	
	/**
	 * Returns the names of every entry in the AutoLead folder, or an empty list when external
	 * storage is not mounted or listing fails.
	 */
	private List<String> getAllAudioFiles() {
		final List<String> filelis= new ArrayList<String>();
		 try {
		      String state = Environment.getExternalStorageState();
		      if (Environment.MEDIA_MOUNTED.equals(state)) {
		    	  String EXTERNAL_STORAGE_Directory_Main = Environment.getExternalStorageDirectory().toString();
			      File bonrixNewFolder = new File(EXTERNAL_STORAGE_Directory_Main + "/AutoLead"); 
			      // mkdir makes sure the folder exists before listing and does nothing when it is
			      // already there.
			      bonrixNewFolder.mkdir();
			      File dir = new File(Environment.getExternalStorageDirectory()
								.toString()+"/AutoLead");
			      // Names are collected inside the filter callback, which returns false, so list
			      // itself returns nothing. The order is whatever the file system reports.
			      dir.list(new FilenameFilter()
			        {
			          public boolean accept(File dir, String name) 
			          {
			        	  filelis.add(name);
			        	  System.out.println("get audio file === "+name);
				          return false;
			          }
			        });
		      }
		    }catch(Exception e){
		    	e.printStackTrace(); 
		    }
		return filelis;
	}
	
	
	
	/**
	 * The back button is ignored, so this screen stays up, and the socket and ping chain keep
	 * running while it is in front.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
}
