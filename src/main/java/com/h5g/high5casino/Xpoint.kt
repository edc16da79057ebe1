/*
 * Checks the user's location through the Xpoint SDK for two brands and reports each outcome to
 * native code through xpointCallback. check starts one coroutine that resolves the subdivision
 * once with areaCheck, then runs checkBrand for the classic brand and then the sweeps brand, both
 * using that subdivision. A brand whose subdivision appears in its blocked list is reported at
 * once from the coroutine with code 2. Otherwise liteCheck asks the SDK, and the result or failure
 * is posted to the GL thread with queueEvent, where processResult builds a JSON payload for the
 * callback.
 */
package com.h5g.high5casino

import android.util.Base64
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.h5g.ugplib.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import tech.xpoint.sdk.CheckResponseStatus
import tech.xpoint.sdk.CheckResult
import tech.xpoint.sdk.XpointSdk

class Xpoint {
    companion object {
        /**
         * Every call to check launches its work into this one scope, so the SDK calls run off the
         * caller's thread.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.IO)
        /**
         * Codes given to xpointCallback: 0 for allowed, 1 for an SDK failure or any status other
         * than ALLOWED or DENIED, and 2 for a blocked subdivision; a DENIED result may pass the
         * SDK's own code instead.
         */
        private const val allowedErrorCode = 0
        private const val defaultErrorCode = 1
        private const val noJurisdictionErrorCode = 2
        @Throws(GooglePlayServicesRepairableException::class)
        @JvmStatic
        fun check(userId: String,
                  clientKey: String,
                  sweepsBrand: String,
                  classicBrand: String,
                  sweepsBlockedSubdivisions: String,
                  socialBlockedSubdivisions: String) {
            Log.d("[Xpoint.kt/check()]", "start")
            val sdk = XpointSdk.instance
            // This runs on the caller's thread before the coroutine starts.
            sdk.initializeLogSender()
            coroutineScope.launch {
                // The area is looked up once and shared, and the two brand checks run one after
                // another because each suspends until it finishes.
                val subdivision = areaCheck(clientKey)
                checkBrand(userId, clientKey, classicBrand, socialBlockedSubdivisions, subdivision)
                checkBrand(userId, clientKey, sweepsBrand, sweepsBlockedSubdivisions, subdivision)
            }
        }

        suspend fun checkBrand(userId: String,
                               clientKey: String,
                               brand: String,
                               blockedSubdivisions: String,
                               subdivision: String) {
            // This is a plain substring test on the whole list, so it does not split the list into
            // separate codes. A blocked brand gets code 2 and no SDK check; an unknown (empty)
            // subdivision is left to the SDK check.
            if (subdivision.isNotEmpty() && blockedSubdivisions.contains(subdivision)) {
                xpointCallback(brand, false, noJurisdictionErrorCode, "", "")
                return
            }
            liteCheck(userId, clientKey, brand)
        }

        suspend fun areaCheck(clientKey: String): String {
            var subdivision = ""
            Log.d("[Xpoint.kt/check()]", "areaCheck start")
            // An exception from the SDK becomes null here, so the subdivision stays empty and both
            // brands go on to the SDK check.
            val jurisdictionAreas = runCatching {
                XpointSdk.instance.suitableJurisdictionArea(clientKey, "")
            }.getOrNull()
            val desiredArea = jurisdictionAreas?.preferableArea
            Log.d("[Xpoint.kt/check()]", "desiredArea:$desiredArea")
            desiredArea?.let {
                // The id must hold exactly two comma-separated parts; for example "abc,defg" gives
                // "AB-DE" from the first two letters of each part, uppercased.
                val ids = it.id.split(",")
                if (ids.size == 2) {
                    subdivision = ids[0].substring(0, 2).uppercase() +
                            "-" + ids[1].substring(0, 2).uppercase()
                    Log.d("[Xpoint.kt/check()]", "Subdivision: $subdivision")
                }
            }
            return subdivision
        }

        private suspend fun liteCheck(userId: String, clientKey: String, brand: String) {
            Log.d("[Xpoint.kt/check()]", "forceCheck Start")
            // Any SDK failure is reported on the GL thread as not allowed, with code 1 and its
            // message, and gives a null result.
            val result = runCatching {
                // A session is built per brand, so each brand gets its own lite check.
                XpointSdk.apiInstance
                    .defaultSession(clientKey, userId, brand)
                    .checkerLite()
                    .check()
            }.onFailure { e ->
                High5CasinoRealSlots.s_glView.queueEvent {
                    xpointCallback(brand, false, defaultErrorCode, e.message ?: "", "")
                }
            }.getOrNull()
            Log.d("[Xpoint.kt/check()]", "forceCheck End")
            result?.let {
                Log.d("[Xpoint.kt/check()]", "brand:$brand result:$it")
                High5CasinoRealSlots.s_glView.queueEvent {
                    processResult(it, brand)
                }
            }
        }

        private fun processResult(result: CheckResult, brand: String) {
            // A missing jwt gives null, and put with a null value leaves the "jwt" key out of the
            // JSON.
            val jwtJson = result.jwt?.let { decodeJWT(it) }
            var isAllowed = false
            var errorCode = defaultErrorCode
            var errorMessage = ""
            // If a DENIED result has no errors, it keeps code 1 and an empty message. Any other
            // status falls through as not allowed with code 1.
            when (result.status) {
                CheckResponseStatus.ALLOWED -> {
                    isAllowed = true
                    errorCode = allowedErrorCode
                }
                CheckResponseStatus.DENIED -> {
                    if (!result.errors.isNullOrEmpty()) {
                        errorCode = result.errors!![0].code
                        errorMessage = result.errors!![0].description
                    }
                }
                else -> {

                }
            }
            val resultJson = JSONObject()
            resultJson.put("brand", brand)
            resultJson.put("isAllowed", isAllowed)
            resultJson.put("errorCode", errorCode)
            resultJson.put("errorMessage", errorMessage)
            resultJson.put("jwt", jwtJson)
            resultJson.put("country", result.country ?: "")
            resultJson.put("state", result.state ?: "")
            // Missing coordinates are sent as 0.0 rather than omitted.
            resultJson.put("latitude", result.latitude ?: 0.0)
            resultJson.put("longitude", result.longitude ?: 0.0)
            val resultString = resultJson.toString()
            Log.d("[Xpoint.kt/processResult()]", "Result JSON: $resultString")
            xpointCallback(brand, isAllowed, errorCode, errorMessage, resultString)
        }

        @Throws(JSONException::class)
        private fun decodeJWT(jwt: String): JSONObject {
            val parts = jwt.split(".")
            // A token without exactly three dot-separated parts yields an error object instead of
            // throwing.
            if (parts.size != 3) {
                return JSONObject("{\"error\": \"Invalid JWT format\"}")
            }
            // Convert the base64url payload to standard base64 and restore padding
            var payload = parts[1]
                .replace("-", "+")
                .replace("_", "/")
            // The padding brings the length to a multiple of 4: a length of 10 gives remainder 2
            // and gets "==" to reach 12. A remainder of 1 is left unchanged.
            when (payload.length % 4) {
                2 -> payload += "=="
                3 -> payload += "="
            }
            val decodedBytes = Base64.decode(payload, Base64.DEFAULT)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            // If the decoded payload is not valid JSON, this throws JSONException, which is
            // declared on the method.
            return JSONObject(decodedString)
        }

        /**
         * Implemented in native code. The payload is the result JSON only when processResult sends
         * it, and an empty string on the blocked and failure paths.
         */
        @JvmStatic
        external fun xpointCallback(
            brand: String,
            isAllowed: Boolean,
            errorCode: Int,
            message: String,
            payload: String
        )
    }
}
