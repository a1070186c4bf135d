package com.melnefen.autodial.web;

public class Config {
	// settings
	public static final String URL_PREF = "url_pref";
	public static final String URLAUDIO_PREF = "urlaudio_pref";
	public static final String PREF_CALL_RECORS = "pref_call_records";
	// login
	public static final String PREF_CLIENT_CODE = "pref_client_code";
	public static final String PREF_TELLYCALLER_ID = "pref_tellycaller_id";
	public static final String PREF_TELLYCALLER_NAME = "pref_tellycaller_name";
	// the call in progress
	public static final String PREF_KEY = "pref_key";
	public static final String PREF_LAST_MOBILE = "pref_last_mobile";
	public static final String PREF_RECORD_MOB = "pref_record_mob";
	public static final String PREF_FID_PACKET = "pref_fid_packet";
	public static final String PREF_CALL_DATE = "pref_call_date";
	public static final String PREF_OUTGOING = "pref_outgoing";
	public static final String PREF_FILE_PATH = "pref_file_path";
	public static final String PREF_CALL_DURATION = "pref_call_duration";
	public static final String PREF_CALL_PACKET = "pref_call_packet";
}
