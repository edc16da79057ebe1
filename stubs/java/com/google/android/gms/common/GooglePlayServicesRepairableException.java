/* Stand-in for Play services' exception for a Play services install that the user can repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
