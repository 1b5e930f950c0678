package app.billing;

/**
 * A piece of work to run once a step has finished.
 */
public interface Markable {
    void run();
}
