// Stands in for the Hami Apps SDK's product query (store purchases).
package net.emome.hamiapps.sdk.store;

public class ProductRequest {
    private final String nonce;
    private final String[] productIdentifiers;

    public ProductRequest(String nonce, String[] productIdentifiers) {
        this.nonce = nonce;
        this.productIdentifiers = productIdentifiers;
    }

    public String getNonce() { return nonce; }

    public String[] getProductIdentifiers() { return productIdentifiers; }
}
