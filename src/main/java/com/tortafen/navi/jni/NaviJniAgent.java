/*
 * Declares an empty public class with no members.
 */
package com.tortafen.navi.jni;

public class NaviJniAgent {
}
