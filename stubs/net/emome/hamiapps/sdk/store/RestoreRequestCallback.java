// Stands in for the Hami Apps SDK's purchase-restore callback (store purchases).
package net.emome.hamiapps.sdk.store;

public interface RestoreRequestCallback {
    void onResult(String nonce, Transaction[] transactions, boolean moreFlag);

    void onError(String nonce, int errorCode);
}
