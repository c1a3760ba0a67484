/*
 * Declares an empty ShareActivity class with no members.
 */
package com.zenmelia;

public class ShareActivity {

}
