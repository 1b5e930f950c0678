package app.billing;

/**
 * Marker interface with no members.
 */
public interface Markable {

}
