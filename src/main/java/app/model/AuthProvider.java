/*
 * Enum of sign-in kinds; name() and valueOf use these exact lowercase spellings.
 */
package app.model;

/**
 * Constant names are spelled as they stand, including unknow.
 */
public enum AuthProvider {
    facebook, google, email, unknow
}
