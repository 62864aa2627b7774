/*
 * Maps one recognized sentence to a single Result subtype by testing it against fixed phrases in a
 * set order, where the first match wins. Whitespace and punctuation are stripped first.
 * Exact-match commands, substring commands and prefix commands are then tried. A sentence that
 * matches nothing becomes a Search over all kinds, with the whole text as the keyword. The Result
 * subtypes are immutable holders whose fields the voice screen reads to act on the command.
 */
package speech;

/**
 * Turns a recognized sentence into a voice command of the voice screen.
 */
public class CommandParser {

    public enum RouteEditType { EXTEND_DEST, ADD_WAYPOINT, REPLACE_DEST }

    public abstract static class Result {

        /**
         * name is the sentence after the open or close prefix; parse always passes null as param.
         */
        public static class AppCommand extends Result {
            public final String name;
            public final boolean isOpen;
            public final String param;

            AppCommand(String name, boolean isOpen, String param) {
                this.name = name;
                this.isOpen = isOpen;
                this.param = param;
            }
        }

        public static class BackToMap extends Result {
        }

        public static class OpenMap extends Result {
        }

        public static class MapSetting extends Result {
            /** Heading up rather than north up. */
            public final boolean enabled;

            MapSetting(boolean enabled) {
                this.enabled = enabled;
            }
        }

        public static class RouteEdit extends Result {
            public final RouteEditType type;

            RouteEdit(RouteEditType type) {
                this.type = type;
            }
        }

        public static class HomeOffice extends Result {
            public final boolean isHome;

            HomeOffice(boolean isHome) {
                this.isHome = isHome;
            }
        }

        public static class Search extends Result {
            public final String keyword;
            /** Kind codes to search in; null searches all kinds. */
            public final int[] kind;

            Search(String keyword, int[] kind) {
                this.keyword = keyword;
                this.kind = kind;
            }
        }

        public static class PoiSearch extends Result {
            public final String keyword;
            public final boolean alongRoute;

            PoiSearch(String keyword, boolean alongRoute) {
                this.keyword = keyword;
                this.alongRoute = alongRoute;
            }
        }

        public static class Confirm extends Result {
            public final boolean isYes;

            Confirm(boolean isYes) {
                this.isYes = isYes;
            }
        }

        public static class SelectItem extends Result {
            public final int item;

            SelectItem(int item) {
                this.item = item;
            }
        }

        public static class SoundCommand extends Result {
            public final boolean isOn;

            SoundCommand(boolean isOn) {
                this.isOn = isOn;
            }
        }

        public static class Navigation extends Result {
            public final boolean start;

            Navigation(boolean start) {
                this.start = start;
            }
        }

        public static class Restart extends Result {
            public final boolean restart;

            Restart(boolean restart) {
                this.restart = restart;
            }
        }

        public static class Unsupported extends Result {
        }
    }

    /**
     * Spoken ordinals one to ten; position i yields SelectItem(i), so selections are zero-based.
     */
    private static final String[] ORDINALS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public static Result parse(String sentence) {
        // Removes whitespace and the full-width and ASCII comma, full stop, question and
        // exclamation marks, so "回到地圖。" matches the exact phrase "回到地圖"; a null sentence becomes
        // empty and is Unsupported.
        String text = sentence == null ? "" : sentence.replaceAll("[\\s，。？！,.?!]", "");
        if (text.isEmpty()) {
            return new Result.Unsupported();
        }
        if (isOneOf(text, "回到地圖", "返回地圖", "回地圖")) {
            return new Result.BackToMap();
        }
        if (isOneOf(text, "打開地圖", "開啟地圖", "顯示地圖", "看地圖")) {
            return new Result.OpenMap();
        }
        // If a sentence holds both phrases, enabled is true, because only 車頭朝上 is tested for the
        // value.
        if (text.contains("北方朝上") || text.contains("車頭朝上")) {
            return new Result.MapSetting(text.contains("車頭朝上"));
        }
        if (text.contains("延長目的地")) {
            return new Result.RouteEdit(RouteEditType.EXTEND_DEST);
        }
        if (text.contains("途經點")) {
            return new Result.RouteEdit(RouteEditType.ADD_WAYPOINT);
        }
        if (text.contains("取代目的地") || text.contains("更換目的地")) {
            return new Result.RouteEdit(RouteEditType.REPLACE_DEST);
        }
        // These are substring tests, so "帶我回家" also counts as going home; they run before the
        // exact and prefix rules below.
        if (text.contains("回家")) {
            return new Result.HomeOffice(true);
        }
        if (text.contains("去公司") || text.contains("回公司") || text.contains("到公司")) {
            return new Result.HomeOffice(false);
        }
        if (text.contains("開始導航")) {
            return new Result.Navigation(true);
        }
        if (text.contains("停止導航") || text.contains("結束導航") || text.contains("取消導航")) {
            return new Result.Navigation(false);
        }
        if (isOneOf(text, "重新開始", "重來")) {
            return new Result.Restart(true);
        }
        if (isOneOf(text, "結束", "離開", "再見")) {
            return new Result.Restart(false);
        }
        if (isOneOf(text, "開啟聲音", "打開聲音", "開啟語音", "打開語音")) {
            return new Result.SoundCommand(true);
        }
        if (isOneOf(text, "關閉聲音", "關閉語音", "靜音")) {
            return new Result.SoundCommand(false);
        }
        // isOneOf needs the whole sentence to equal a word, so "不是" does not match "是" here and
        // falls through to the next rule.
        if (isOneOf(text, "是", "對", "好", "確定", "沒錯")) {
            return new Result.Confirm(true);
        }
        if (isOneOf(text, "不是", "不對", "不要", "否", "下一個")) {
            return new Result.Confirm(false);
        }
        for (int i = 0; i < ORDINALS.length; i++) {
            // Accepts the written ordinal or the digit: "第三個" and "第3個" both give SelectItem(2),
            // and "第10個" gives item 9.
            if (text.equals("第" + ORDINALS[i] + "個") || text.equals("第" + (i + 1) + "個")) {
                return new Result.SelectItem(i);
            }
        }
        // The prefix rules come after the exact sound and map phrases, so "打開聲音" and "打開地圖" are
        // taken earlier and never become an AppCommand. The two-character prefix is cut off:
        // "打開油價" gives the name "油價", and "打開" alone gives an empty name.
        if (text.startsWith("打開") || text.startsWith("開啟")) {
            return new Result.AppCommand(text.substring(2), true, null);
        }
        if (text.startsWith("關閉")) {
            return new Result.AppCommand(text.substring(2), false, null);
        }
        if (text.startsWith("沿路") || text.startsWith("沿途")) {
            return new Result.PoiSearch(text.substring(2), true);
        }
        // 附近的 is tested before 附近 so that its particle is removed too: "附近的加油站" yields the keyword
        // "加油站", not "的加油站".
        if (text.startsWith("附近的")) {
            return new Result.PoiSearch(text.substring(3), false);
        }
        if (text.startsWith("附近")) {
            return new Result.PoiSearch(text.substring(2), false);
        }
        // Anything unmatched is searched as spoken; a null kind list means every kind.
        return new Result.Search(text, null);
    }

    /**
     * True only when text equals one of the words exactly; the contains tests above are used where
     * a phrase may sit inside a longer sentence.
     */
    private static boolean isOneOf(String text, String... words) {
        for (String word : words) {
            if (text.equals(word)) {
                return true;
            }
        }
        return false;
    }
}
