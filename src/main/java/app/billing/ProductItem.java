/*
 * Serializable plain record of one store product's id, currency, billing period, price, trial
 * days, intro price and discount percent.
 */
package app.billing;

import java.io.Serializable;

public class ProductItem implements Serializable {
    public String productId;
    public String currency;
    public String period;

    public double price;
    public int trialDays;
    public double introPrice;
    public double discountPercent;
}
