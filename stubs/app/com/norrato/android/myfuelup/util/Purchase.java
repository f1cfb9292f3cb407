// Stand-in for the in-app billing helper's purchase record: the product (sku) bought.
package com.norrato.android.myfuelup.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
