package com.jaltenix.mc.ed.data.contentproviders;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltenix.mc.mrz.utils.DateUtils;

/**
 * Manage status of all synchronization process
 */
public class SynchroStatusPrefs {

	/** The tag used to log to adb console. **/
	@SuppressWarnings("unused")
	private static final String TAG = "a";

	/** Correspond to file name on the disk. **/
	private static final String PREFS_NAME = "synchroStatus";

	private SharedPreferences prefs;

	public SynchroStatusPrefs(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Return the data of a status, or a default value if not set
	 * @param statusName Status name
	 * @return the data of status
	 */
	public String getStatus(String statusName) {
		return prefs.getString(statusName, DateUtils.formatDate(""));
	}

	/**
	 * Set the status for an id, ignored when the id is 0
	 * @param idOffice ID office
	 * @param statusName Status name
	 * @param statusData Status data
	 */
	public void putStatusForId(Integer idOffice, String statusName, String statusData) {
		if(idOffice != 0) {
			String keyName = statusName + "." + idOffice.toString();
			prefs.edit().putString(keyName, statusData).apply();
		}
	}

	/**
	 * Set the status as passed
	 * @param statusName Status name
	 * @param statusData Status data
	 */
	public void putStatus(String statusName, String statusData) {
		prefs.edit().putString(statusName, statusData).apply();
	}
}
