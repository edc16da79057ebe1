// Stand-in for Xpoint's location SDK: the area and the check results are what a run sets; by default there is no area and a check is denied.
package tech.xpoint.sdk

class XpointSdk {
    var preferableArea: JurisdictionArea? = null
    /** Check results by brand; a brand in failing makes the check throw. */
    val results = HashMap<String, CheckResult>()
    val failing = HashSet<String>()

    fun initializeLogSender() {}

    fun suitableJurisdictionArea(clientKey: String, userId: String) = JurisdictionAreas(preferableArea)

    fun defaultSession(clientKey: String, userId: String, brand: String) = Session(this, brand)

    companion object {
        val instance = XpointSdk()
        val apiInstance get() = instance
    }
}

class JurisdictionAreas(val preferableArea: JurisdictionArea?)

class JurisdictionArea(val id: String)

class Session(private val sdk: XpointSdk, private val brand: String) {
    fun checkerLite() = CheckerLite(sdk, brand)
}

class CheckerLite(private val sdk: XpointSdk, private val brand: String) {
    fun check(): CheckResult {
        if (brand in sdk.failing) throw IllegalStateException("check failed for $brand")
        return sdk.results[brand] ?: CheckResult(CheckResponseStatus.DENIED)
    }
}
