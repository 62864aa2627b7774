// Stands in for the Hami Apps SDK's product record (store purchases).
package net.emome.hamiapps.sdk.store;

public class Product {
    private final String identifier;
    private final double price;

    public Product(String identifier, double price) {
        this.identifier = identifier;
        this.price = price;
    }

    public String getIdentifier() { return identifier; }

    public double getPrice() { return price; }
}
