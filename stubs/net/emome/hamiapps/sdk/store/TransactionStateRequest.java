// Stands in for the Hami Apps SDK's transaction state query (store purchases).
package net.emome.hamiapps.sdk.store;

public class TransactionStateRequest {
    private final String nonce;
    private final String transactionIdentifier;
    private final String receipt;

    public TransactionStateRequest(String nonce, String transactionIdentifier, String receipt) {
        this.nonce = nonce;
        this.transactionIdentifier = transactionIdentifier;
        this.receipt = receipt;
    }

    public String getNonce() { return nonce; }
}
