/* Stand-in for androidx.credentials' option: which device accounts a request may be answered with. */
package androidx.credentials;

public abstract class CredentialOption {
    final boolean onlyAuthorized;
    final boolean autoSelect;

    protected CredentialOption(boolean onlyAuthorized, boolean autoSelect) {
        this.onlyAuthorized = onlyAuthorized;
        this.autoSelect = autoSelect;
    }
}
