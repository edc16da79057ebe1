/* Stand-in for androidx.credentials' request: its options, in order. */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    final List<CredentialOption> options;

    private GetCredentialRequest(List<CredentialOption> options) {
        this.options = options;
    }

    public static class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        /**
         * Builds even with no options, unlike the library, which requires at least one option.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest(options);
        }
    }
}
