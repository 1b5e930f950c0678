/*
 * Carries no fields; the shown calls to analyze and onResult pass null for it.
 */
package app.segment.transact;

public class TransactorConfig {
}
