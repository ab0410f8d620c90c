// Stand-in for the app store's billing service, which cannot be reached here: the products the user
// owns.
package com.lannera.center.seven.minute.workout.iab;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = new HashSet<>(owned);
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
