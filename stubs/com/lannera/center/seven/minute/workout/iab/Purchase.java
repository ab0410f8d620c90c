// Stand-in for the app store's billing service, which cannot be reached here: one bought product.
package com.lannera.center.seven.minute.workout.iab;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
