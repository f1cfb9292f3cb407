// Stand-in for the in-app billing helper's inventory: it never holds a purchase.
package com.norrato.android.myfuelup.util;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
