/*
 * Declares a checked exception type with no added fields, constructors or behaviour of its own.
 */
package br.com.eltara.Exceptions;

public class ExceptionFalseVideo extends Exception {
}
