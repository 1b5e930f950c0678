/*
 * Billing terms, each holding its length in months (annual 12, semiannual 6, quarterly 3, monthly
 * 1) and a string resource id for its label.
 */
package app.model;

import br.com.eltara.free.R;

public enum Term {
    annual(12, R.string.annual), semiannual(6, R.string.semiannual), quarterly(3, R.string.quarterly), monthly(1, R.string.monthly);

    public int months;
    public int labelRes;

    Term(int months, int labelRes) {
        this.months = months;
        this.labelRes = labelRes;
    }
}
