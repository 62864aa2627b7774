/*
 * Offers one static method, showSignBoardInfo, whose body is empty.
 */
package com.tortafen.ui.navi;

public class MapViewDebuger {
    static public void showSignBoardInfo() {
    }
}
