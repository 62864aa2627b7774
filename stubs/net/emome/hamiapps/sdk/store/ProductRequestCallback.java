// Stands in for the Hami Apps SDK's product query callback (store purchases).
package net.emome.hamiapps.sdk.store;

public interface ProductRequestCallback {
    void onResult(String nonce, Product[] products, String[] invalidIdentifiers, boolean moreFlag);

    void onError(String nonce, int errorCode);
}
