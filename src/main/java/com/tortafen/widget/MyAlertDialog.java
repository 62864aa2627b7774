/*
 * Preconfigures an AlertDialog.Builder so a caller only has to create and show it. Each
 * constructor sets a message, a confirm button and either a given title or a stock reminder title.
 * Some constructors also attach listeners or a cancel button. Button labels come from the app's
 * string resources, so every constructor needs a Context that can resolve them.
 */
package com.tortafen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tortafen.R;

public class MyAlertDialog extends AlertDialog.Builder {

    /**
     * AlertDialog supports only one button. (ok)
     */
    public MyAlertDialog(Context ctx, String msg) {
        super(ctx);
        ShowMsgDialog(ctx, msg);
    }

    /**
     * A null listener on the confirm button means a click only dismisses the dialog.
     */
    public MyAlertDialog(Context ctx, String title, String msg) {
        super(ctx);
        setPositiveButton(ctx.getString(R.string.confirm), null);
        setTitle(title);
        setMessage(msg);
    }

    /**
     * title and msg must be string resource ids, because both are resolved through getString.
     */
    public MyAlertDialog(Context ctx, int title, int msg) {
        super(ctx);
        setPositiveButton(ctx.getString(R.string.confirm), null);
        setTitle(ctx.getString(title));
        setMessage(ctx.getString(msg));
    }

    public MyAlertDialog(Context ctx, String msg, final DialogInterface.OnClickListener listener) {
        super(ctx);
        ShowMsgDialogWithListener(ctx, msg, listener);
    }

    /**
     * The cancel button is added after the confirm setup. A null cancelListener still gives a
     * button that only dismisses.
     */
    public MyAlertDialog(Context ctx, String msg, DialogInterface.OnClickListener comfirmListener, DialogInterface.OnClickListener cancelListener) {
        super(ctx);
        ShowMsgDialogWithListener(ctx, msg, comfirmListener);
        setNegativeButton(ctx.getString(R.string.cancel), cancelListener);
    }
    
    private void ShowMsgDialog(Context ctx, String msg) {
        setTitle(ctx.getString(R.string.dialog_title_remind));
        setMessage(msg);
        setPositiveButton(ctx.getString(R.string.confirm), null);
    }
    
    /**
     * ShowMsgDialog first sets the confirm button with a null listener. The builder keeps one
     * positive button, so this second call replaces it and the given listener is the one that
     * fires. Reversing the two steps would drop the listener.
     */
    private void ShowMsgDialogWithListener(Context ctx, String msg, final DialogInterface.OnClickListener listener) {
    	ShowMsgDialog(ctx, msg);
    	setPositiveButton(ctx.getString(R.string.confirm), listener);
    }
}
