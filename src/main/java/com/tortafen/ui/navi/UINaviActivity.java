/*
 * Reuses MapViewActivity as it is, adding no members of its own.
 */
package com.tortafen.ui.navi;

public class UINaviActivity extends MapViewActivity {

}
