// Stands in for the Hami Apps SDK's StoreService (store purchases): nothing is ever bought here.
package net.emome.hamiapps.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.emome.hamiapps.sdk.exception.AMNeedUpdateException;
import net.emome.hamiapps.sdk.exception.AMNotFoundException;
import net.emome.hamiapps.sdk.store.ProductRequest;
import net.emome.hamiapps.sdk.store.ProductRequestCallback;
import net.emome.hamiapps.sdk.store.RestoreRequest;
import net.emome.hamiapps.sdk.store.RestoreRequestCallback;
import net.emome.hamiapps.sdk.store.Transaction;
import net.emome.hamiapps.sdk.store.TransactionStateRequest;
import net.emome.hamiapps.sdk.store.TransactionStateRequestCallback;

public class StoreService {

    /** The store's error code for "Hami Apps is not installed". */
    public static final int ERROR_NOT_FOUND_AM = 2;

    public StoreService(Context context) {
    }

    /** The purchase result in an activity result's extras; the stand-in store has none (unpaid). */
    public static Transaction getTransactionInfo(Context context, Bundle extras) {
        return null;
    }

    /** No store app is present, so no purchase can start. */
    public static Intent getPurchaseIntent(Activity activity, String productId, int quantity)
            throws AMNotFoundException, AMNeedUpdateException {
        throw new AMNotFoundException();
    }

    public void sendProductRequest(ProductRequest request, ProductRequestCallback callback) {
        callback.onError(request.getNonce(), ERROR_NOT_FOUND_AM);
    }

    public void sendRestoreRequest(RestoreRequest request, RestoreRequestCallback callback) {
        callback.onError(request.getNonce(), ERROR_NOT_FOUND_AM);
    }

    public void sendTransactionStateRequest(TransactionStateRequest request, TransactionStateRequestCallback callback) {
        callback.onError(request.getNonce(), ERROR_NOT_FOUND_AM);
    }

    public void destroy() {
    }
}
