/* Stand-in for androidx.credentials' failure to clear the credential state. */
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {
    public ClearCredentialException(String message) {
        super(message);
    }
}
