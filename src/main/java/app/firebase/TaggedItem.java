/*
 * Pairs a Period with a text label in two public, mutable fields.
 */
package app.firebase;

import app.model.Period;

public class TaggedItem {
    public Period item;
    public String label;

    public TaggedItem(Period item, String label) {
        this.item = item;
        this.label = label;
    }
}
