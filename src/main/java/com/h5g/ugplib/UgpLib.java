package com.h5g.ugplib;

/**
 * This class is used to manage the various interactions required for the UGP Library.
 * 
 */
public class UgpLib {
	public static final boolean shouldBeDefined = true;

	public static String mBase64PublicKey;
	public static byte[] mSalt;
	
	private static Class<?> mAppClass;
	private static int mIconId;
	
	/**
	 * This function is used to set the salt value and Base64 public key.
	 */
	public static void setBase64PublicKeyAndSalt(String base64PublicKey, byte[] salt)
	{
		mBase64PublicKey = base64PublicKey;
		mSalt = salt;
	}
	
	/**
	 * This function is used to get the key associated with this app.
	 * 
	 * @returns String The base64 encoded public key
	 */
	public static final String getBase64PublicKey()
	{
		return mBase64PublicKey;
	}
	
	/**
	 * This function is used to get the salt associated with this app.
	 * 
	 * @returns byte[] The salt
	 */
	public static final byte[] getSalt()
	{
		return mSalt;
	}
	
	/**
	 * This function is used to set the GCM intent service and icon ID.
	 */
	public static void setGcmIntentService(Class<?> appClass, int iconId)
	{
		mAppClass = appClass;
		mIconId = iconId;
	}
	
	/**
	 * This function is used to get the GCM intent service class associated with this app.
	 * 
	 * @returns Class<?> The GCM intent service class
	 */
	public static final Class<?> getGcmIntentServiceClass()
	{
		return mAppClass;
	}
	
	/**
	 * This function is used to get the GCM intent service icon associated with this app.
	 * 
	 * @returns int The GCM intent service icon
	 */
	public static final int getGcmIntentServiceIconId()
	{
		return mIconId;
	}
}
