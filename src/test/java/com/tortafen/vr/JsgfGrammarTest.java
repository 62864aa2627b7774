/*
 * Checks the JSGF text that JsgfCreator builds from JsgfItem and JsgfSubItem phrase lists. The
 * expected output is a header, the grammar name, and a public rule that joins each item's first
 * sub-item reference with "|". One rule then follows per sub-item, its phrases joined by "|". The
 * expected output also shows phrases cut down to their Chinese characters.
 */
package com.tortafen.vr;

import static org.junit.Assert.assertEquals;

import com.tortafen.vr.jsfg.JsgfCreator;
import com.tortafen.vr.jsfg.JsgfItem;
import com.tortafen.vr.jsfg.JsgfSubItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsgfGrammarTest {
    @Test
    public void commandsBecomeRulesOfThePublicGrammarKeepingOnlyChineseText() {
        // The second phrase carries a space and a "!", and the expected rule below lists it as
        // "導航回家" with both gone.
        JsgfItem naviHome = new JsgfItem(new JsgfSubItem("vrNaviHome", new String[] {"回家", "導航 回家!"}));
        // "台北101" is expected as "台北", with its digits dropped, and "ABC", having no Chinese at
        // all, is expected to leave no alternative.
        JsgfItem fav = new JsgfItem(new JsgfSubItem("vrFav", new String[] {"台北101", "ABC", "公司"}));

        String grammar = new JsgfCreator("naviking", naviHome, fav).toString();

        // The public rule's ";" runs straight into the first sub-rule with no newline, while each
        // sub-rule ends with "\n"; the assertion pins that exact layout.
        assertEquals("#JSGF V1.0;\n\ngrammar naviking;\n\npublic <naviking> =\n<vrNaviHome>|<vrFav>;"
                + "<vrNaviHome>=回家|導航回家;\n"
                + "<vrFav>=台北|公司;\n", grammar);
    }

    @Test
    public void targetItemIsAppendedToEveryCommandAndGetsItsOwnRule() {
        // The second sub-item is the target: each phrase of the first is expected to end in a
        // reference to it.
        JsgfItem play = new JsgfItem(new JsgfSubItem("vrPlay", new String[] {"播放", "我要聽"}),
                new JsgfSubItem("song", new String[] {"晴天", "稻香"}));

        String grammar = new JsgfCreator("music", play).toString();

        // Only the first sub-item appears in the public rule; the target is expected as
        // "播放<song>|我要聽<song>" plus its own "<song>" rule.
        assertEquals("#JSGF V1.0;\n\ngrammar music;\n\npublic <music> =\n<vrPlay>;"
                + "<vrPlay>=播放<song>|我要聽<song>;\n"
                + "<song>=晴天|稻香;\n", grammar);
    }
}
