package com.tortafen.ui.navi;

import android.app.AlertDialog;
import android.content.Context;

import com.tortafen.R;

/**
 * The map screen's view-mode menu. Its items hand the listener their position as the request
 * code: 0 zoom in, 1 zoom out, 2 north up, 3 bird's eye, 4 heading up, 5 tilt.
 */
public class MapHelper {

    public interface Listener {
        void onRequest(int requestCode);
    }

    private final Context context;
    private Listener listener;
    private AlertDialog menu;

    public MapHelper(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showModeMenu(int viewMode) {
        dismiss();
        menu = new AlertDialog.Builder(context)
                .setTitle(R.string.navi_view_mode)
                .setItems(R.array.map_mode_menu, (dialog, which) -> {
                    if (listener != null) {
                        listener.onRequest(which);
                    }
                })
                .show();
    }

    public void dismiss() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = null;
    }
}
