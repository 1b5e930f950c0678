package app.model;

/**
 * Constant names are spelled as they stand, including unknow.
 */
public enum AuthProvider2 {
    facebook, google, email, unknow
}
