// Stands in for the Hami Apps SDK's transaction state callback (store purchases).
package net.emome.hamiapps.sdk.store;

public interface TransactionStateRequestCallback {
    void onResult(String nonce, int state);

    void onError(String nonce, int errorCode);
}
