/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenmelia;

public class Album2 {
}
