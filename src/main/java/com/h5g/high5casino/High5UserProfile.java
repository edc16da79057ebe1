/*
 * Holds a single process-wide user profile in a static field. initializeProfile() builds a new
 * High5Profile from its arguments and replaces any earlier one, getProfile() returns it, and
 * isProfileLoaded() reports whether initializeProfile() has run; until then getProfile() returns
 * null.
 */
package com.h5g.high5casino;

import com.h5g.ugplib.log.Log;

public final class High5UserProfile {

	public static final class High5Profile {
		public String loginId;
		public String fullName;
		public String firstName;
		public String lastName;
		public String email;
		public String gender;
		public String birthday;
		public String locale;
		public String hometown;
		public String bio;
		public int language;
		public int accountType;
	}

	private static High5Profile profile;

	private High5UserProfile() {
	}

	public static High5Profile getProfile() {
		return profile;
	}

	public static boolean isProfileLoaded() {
		return profile != null;
	}

	public static void initializeProfile( String loginId, String fullName, String firstName, String lastName, String gender, String locale, int accountType, int language, String email, String birthday, String hometown, String bio)
	{
		Log.d("[High5UserProfile.java/initializeProfile()]:","fullName = " + fullName);
		// Each call allocates a new object, so references obtained earlier from getProfile() keep
		// their old values.
		profile = new High5Profile();
		profile.loginId = loginId;
		profile.fullName = fullName;
		profile.firstName = firstName;
		profile.lastName = lastName;
		profile.gender = gender;
		profile.locale = locale;
		profile.accountType = accountType;
		profile.language = language;
		profile.email = email;
		profile.birthday = birthday;
		profile.hometown = hometown;
		profile.bio = bio;
	}
}
