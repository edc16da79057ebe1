package com.h5g.high5casino

import android.Manifest
import android.content.pm.PackageManager

/**
 * Location permission state for the engine. The user may change the permission in the system
 * settings while the app is away, so each resume reports it again.
 */
object LocationPermission {
    @JvmStatic external fun permissionResult(granted: Boolean)

    fun onResume() {
        permissionResult(High5CasinoRealSlots.mThis.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }
}
