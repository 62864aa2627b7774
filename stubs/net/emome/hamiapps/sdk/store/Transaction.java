// Stands in for the Hami Apps SDK's purchase record (store purchases).
package net.emome.hamiapps.sdk.store;

public class Transaction {
    private final String identifier;
    private final String receipt;
    private final String date;
    private final String productIdentifier;

    public Transaction(String identifier, String receipt, String date) {
        this(identifier, receipt, date, "");
    }

    public Transaction(String identifier, String receipt, String date, String productIdentifier) {
        this.identifier = identifier;
        this.receipt = receipt;
        this.date = date;
        this.productIdentifier = productIdentifier;
    }

    public String getProductIdentifier() { return productIdentifier; }

    public String getIdentifier() { return identifier; }

    public String getReceipt() { return receipt; }

    public String getDate() { return date; }
}
