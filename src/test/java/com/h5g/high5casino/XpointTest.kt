/*
 * Robolectric tests for Xpoint.check, which checks each brand's location through XpointSdk and
 * reports every brand to the engine's xpointCallback with the brand, whether it is allowed, an
 * error code, an error message and a JSON summary. Each test sets the SDK's area, its result per
 * brand and its failing brands, runs check() and reads the callbacks keyed by brand.
 */
package com.h5g.high5casino

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.engine.Engine
import tech.xpoint.sdk.CheckError
import tech.xpoint.sdk.CheckResponseStatus
import tech.xpoint.sdk.CheckResult
import tech.xpoint.sdk.JurisdictionArea
import tech.xpoint.sdk.XpointSdk

@RunWith(RobolectricTestRunner::class)
class XpointTest {
    /**
     * The SDK is one shared instance, so start() clears its area, results and failures before
     * every test.
     */
    private val sdk = XpointSdk.instance

    @Before
    fun start() {
        Engine.reset()
        sdk.preferableArea = null
        sdk.results.clear()
        sdk.failing.clear()
        // Building the activity creates s_glView, which glThreadDone needs.
        Robolectric.buildActivity(High5CasinoRealSlots::class.java).setup()
    }

    /** Runs the check as the engine does and gives the callbacks' arguments by brand, once n came. */
    private fun check(n: Int, sweepsBlocked: String = "US-NY", socialBlocked: String = "US-WA"): Map<Any, List<Any>> {
        // The brands are "sweeps" and "classic", and the last two arguments are each brand's
        // comma-separated blocked subdivisions.
        Xpoint.check("u1", "key", "sweeps", "classic", sweepsBlocked, socialBlocked)
        // Callbacks arrive asynchronously, so the test polls for up to 5 seconds until n of them
        // have come and then waits for the GL thread.
        val end = System.currentTimeMillis() + 5000
        while (Engine.calls("xpointCallback").size < n && System.currentTimeMillis() < end) Thread.sleep(10)
        WebViews.glThreadDone()
        // Keyed by brand, so a later callback for the same brand would replace an earlier one.
        return Engine.calls("xpointCallback").associate { it.arg(0) to it.args }
    }

    @Test
    fun blockedSubdivisionGivesCode2WithoutACheckAndNoAreaLeavesItToTheCheck() {
        sdk.results["classic"] = CheckResult(CheckResponseStatus.ALLOWED)
        sdk.results["sweeps"] = CheckResult(CheckResponseStatus.ALLOWED)
        val noArea = check(2)
        // With no area set, both brands get the check result: allowed, code 0 and an empty
        // message.
        assertEquals(listOf("classic", true, 0, ""), noArea["classic"]!!.take(4))
        assertEquals(listOf("sweeps", true, 0, ""), noArea["sweeps"]!!.take(4))

        Engine.reset()
        sdk.preferableArea = JurisdictionArea("us1,nj2")
        val calls = check(2, sweepsBlocked = "US-NY,US-NJ")
        assertEquals(listOf("classic", true, 0, ""), calls["classic"]!!.take(4))
        // With the area set, adding US-NJ to the sweeps blocked list gives code 2 and empty
        // strings, even though the SDK holds an ALLOWED result for sweeps.
        assertEquals(listOf("sweeps", false, 2, "", ""), calls["sweeps"])
    }

    @Test
    fun checkResultsReachTheCallbackWithTheirJson() {
        sdk.preferableArea = JurisdictionArea("us1,nj2")
        sdk.results["classic"] = CheckResult(CheckResponseStatus.ALLOWED, jwt = "h.eyJzdWIiOiJ1MX5-In0.s",
            country = "US", state = "NJ", latitude = 40.5, longitude = -74.25)
        sdk.results["sweeps"] = CheckResult(CheckResponseStatus.DENIED, listOf(CheckError(7, "Near a border")), jwt = "h.s")
        val calls = check(2)
        // An allowed result's JSON carries its country, state and coordinates, and the token in
        // the jwt field appears as a JSON object.
        assertEquals(listOf("classic", true, 0, "", "{\"brand\":\"classic\",\"isAllowed\":true,\"errorCode\":0,\"errorMessage\":\"\","
            + "\"jwt\":{\"sub\":\"u1~~\"},\"country\":\"US\",\"state\":\"NJ\",\"latitude\":40.5,\"longitude\":-74.25}"), calls["classic"])
        // A denied result takes the code and message from its first error; a token it cannot read
        // gives an error object, and missing fields become empty strings or 0.
        assertEquals(listOf("sweeps", false, 7, "Near a border", "{\"brand\":\"sweeps\",\"isAllowed\":false,\"errorCode\":7,"
            + "\"errorMessage\":\"Near a border\",\"jwt\":{\"error\":\"Invalid JWT format\"},\"country\":\"\",\"state\":\"\","
            + "\"latitude\":0,\"longitude\":0}"), calls["sweeps"])
    }

    @Test
    fun deniedWithoutErrorsAndAFailingCheckGiveCode1() {
        sdk.preferableArea = JurisdictionArea("us1,nj2")
        sdk.failing.add("classic")
        val calls = check(2)
        // A failing check gives code 1, a message naming the brand and an empty JSON.
        assertEquals(listOf("classic", false, 1, "check failed for classic", ""), calls["classic"])
        // Sweeps has no preset result here and still gets code 1.
        assertEquals(listOf("sweeps", false, 1, ""), calls["sweeps"]!!.take(4))
    }
}
