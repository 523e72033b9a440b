/*
 * Holds update information: an update number, a next-update number, a version string and release
 * notes. It is read and written only through plain getters and setters, with no logic of its own.
 */
package com.jaltenix.mc.ed.data.model;

public class AppUpdate {
	private int update;
	private int nextUpdate;
	private String version;
	private String releaseNote;
	
	public int getNextUpdate() {
	    return nextUpdate;
	}

	public String getReleaseNote() {
	    return releaseNote;
	}
	
	public int getUpdate() {
		return update;
	}

	public String getVersion() {
	    return version;
	}

	public void setNextUpdate(int nextUpdate) {
	    this.nextUpdate = nextUpdate;
	}

	public void setReleaseNote(String releaseNote) {
	    this.releaseNote = releaseNote;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public void setVersion(String version) {
	    this.version = version;
	}
	
}
