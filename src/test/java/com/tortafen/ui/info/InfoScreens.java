package com.tortafen.ui.info;

import static com.tortafen.receiver.TestDevice.scene;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The ways the info tests go through the app's scenes: from the map to the info menu, keys, the keyboard and lists. */
final class InfoScreens {

    private InfoScreens() {
    }

    /** From the map, the navi menu's search (the D-pad centre key), then the info menu's grid item at position
     *  (0 around me, 1 road, 2 keyword, 3 traffic, 4 favourites, 5 history, 6 phone, 7 parking, 8 coordinates, 9 pole). */
    static void openFromMap(int position) {
        com.tortafen.receiver.TestDevice.openFromNaviMenu("查    詢");
        assertEquals(R.layout.info_main, SceneManager.getCurrentViewLayoutResId());
        GridView grid = (GridView) SceneManager.getController(R.layout.info_main).getView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Types the text on the keyboard scene and confirms it. */
    static void type(String text) {
        assertEquals(R.layout.keyboard_input, SceneManager.getCurrentViewLayoutResId());
        View keyboard = scene(R.layout.keyboard_input);
        ((EditText) keyboard.findViewById(R.id.keyboard_edittext)).setText(text);
        keyboard.findViewById(R.id.info_btn_confirm).performClick();
    }

    /** Waits (at most 5 s) until the scene with the layout is shown, and checks that it is. */
    static void waitFor(int layout) throws InterruptedException {
        for (int i = 0; i < 50 && SceneManager.getCurrentViewLayoutResId() != layout; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(layout, SceneManager.getCurrentViewLayoutResId());
    }

    /** The ListView inside the view with the list id on the scene with the layout. */
    static ListView list(int layout, int listId) {
        return findList(scene(layout).findViewById(listId));
    }

    /** The texts of the rows that the scene's list holds now. */
    static List<String> rows(int layout, int listId) {
        ListView list = list(layout, listId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The texts of the view and of all the views inside it, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The first ListView in the view or inside it, or null. */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The place name on the POI page. */
    static String poiName() {
        return ((TextView) scene(R.layout.info_poi_info).findViewById(R.id.label_poi_name)).getText().toString();
    }
}
