/*
 * Time periods, each holding a one-letter code, for example "Y" for YEAR.
 */
package app.model;

public enum Period {
    YEAR("Y", 0), MONTH("M", 1), WEEK("W", 3), DAY("D", 4);

    public final String code;

    Period(String code, int position) {
        this.code = code;
    }
}
