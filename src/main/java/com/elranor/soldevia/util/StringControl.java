/*
 * Declares an empty public class with no fields or methods.
 */
package com.elranor.soldevia.util;

public class StringControl {

}
