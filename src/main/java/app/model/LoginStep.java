/*
 * Login stages, each holding step numbers 1 to 5 in declaration order.
 */
package app.model;

public enum LoginStep {
    VERIFYEMAIL(1),
    CREATEUSEERFIRESTORE(2),
    COMPLETEPROFILE(3),
    ERRORLOADINGUSERDATA(4),
    LOGIN_OK(5);

    public final int step;

    LoginStep(int step) {
        this.step = step;
    }
}
