// Stands in for the Hami Apps SDK's purchase-restore request (store purchases).
package net.emome.hamiapps.sdk.store;

public class RestoreRequest {
    private final String nonce;

    public RestoreRequest(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() { return nonce; }
}
