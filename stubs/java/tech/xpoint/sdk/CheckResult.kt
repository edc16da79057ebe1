// Stand-in for Xpoint's check result (see XpointSdk).
package tech.xpoint.sdk

enum class CheckResponseStatus { ALLOWED, DENIED }

class CheckError(val code: Int, val description: String)

data class CheckResult(
    val status: CheckResponseStatus,
    val errors: List<CheckError>? = null,
    val jwt: String? = null,
    val country: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
