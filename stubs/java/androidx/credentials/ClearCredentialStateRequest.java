/* Stand-in for androidx.credentials' sign-out request. */
package androidx.credentials;

public class ClearCredentialStateRequest {
}
