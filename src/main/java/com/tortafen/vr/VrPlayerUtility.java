/*
 * Holds only int constants numbered 0 to 16, with no gaps or repeats, naming voice-control prompt
 * and result cases such as home, office, hint and insert or replace.
 */
package com.tortafen.vr;

public class VrPlayerUtility {

    public static final int NAVI_HOME = 1;
    public static final int NAVI_OFFICE = 2;
    public static final int CLOSE = 3;
    public static final int REPEAT_WHERE_TO_GO = 4;
    public static final int REPEAT_WHERE_TO_GO_LAST = 5;
    public static final int HINT = 6;
    public static final int READY_TO_GO = 7;
    public static final int SORRY = 8;
    public static final int INSERT_OR_REPLACE_DEST = 9;
    public static final int REPLACE_GOAL = 10;
    public static final int EXTEND = 11;
    public static final int INSERT = 12; //插入結果
    public static final int REPLACE = 13; //替換結果
    public static final int INTRO = 14; //說明
    public static final int COMMON = 15;
    public static final int HOME = 16;

    /**
     * Takes 0, the one value below the rest of the sequence.
     */
    public static final int WHERE_TO_GO = 0;


}
