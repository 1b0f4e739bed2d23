/*
 * Holds one contraction's start, duration, frequency, intensity, status and store id, and decides
 * whether a running one has outlived EXPIRY_MINUTES. New contractions start at status 1, and rows
 * rebuilt from the store come back at status 4. Callers advance the status and fill in duration
 * and intensity through the setters.
 */
package com.norleria.icontrazioni;

import java.util.Calendar;

/**
 * One timed contraction. Status 1 not started, 2 running, 3 stopped and waiting for an intensity,
 * 4 completed. Duration and frequency are whole seconds; the frequency is the time since the
 * start of the contraction before it.
 */
public class Contraction {

	/**
	 * A running contraction not stopped within this many minutes from its start has expired.
	 */
	public static final int EXPIRY_MINUTES = 60;

	/**
	 * Row id of the stored contraction; 0 until OBApp.saveCompletedContraction sets it from the
	 * insert.
	 */
	private long id;
	private Calendar startTime;
	private int duration;
	private int frequency;
	private int intensity;
	private int status;

	/**
	 * Starts now with everything zero and status 1; a frequency of 0 means no earlier contraction
	 * is counted.
	 */
	public Contraction() {
		this(0, Calendar.getInstance(), 0, 0, 0, 1);
	}

	public Contraction(long id, Calendar startTime, int duration, int frequency, int intensity, int status) {
		this.id = id;
		this.startTime = startTime;
		this.duration = duration;
		this.frequency = frequency;
		this.intensity = intensity;
		this.status = status;
	}

	public boolean isExpired() {
		// Only a running contraction can expire: one started 61 minutes ago is 3,660,000 ms old,
		// over the 3,600,000 limit. The 1000L keeps the product in long arithmetic.
		return status == 2
				&& System.currentTimeMillis() - startTime.getTimeInMillis() > EXPIRY_MINUTES * 60 * 1000L;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the held Calendar itself, so a caller that changes it changes this contraction's
	 * start.
	 */
	public Calendar getStartTime() {
		return startTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getIntensity() {
		return intensity;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
