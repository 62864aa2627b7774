/*
 * Builds a dialog holding a two-entry grid of route actions, which the caller then shows.
 * getRouteMenuDialog gets the item list from getMenuDatas and passes it, with a title, to
 * getBaseMenuDialog. That method inflates the layout, binds the grid adapter and installs a click
 * handler. A tap launches the item's target screen from the given Activity and then closes the
 * dialog.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.GridViewItem;
import com.tortafen.ui.navi.RouteListActivity;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;

import java.util.ArrayList;

public class RouteMenuManager {

    public RouteMenuManager() {

    }

    /**
     * List order is grid order: route list first, routing-mode change second. Labels are read from
     * the activity's resources, and a new list is built for every dialog.
     */
    private static ArrayList<GridViewItem> getMenuDatas(Activity activity) {

        final ArrayList<GridViewItem> mArray = new ArrayList<GridViewItem>();

        GridViewItem routePath = new GridViewItem(activity.getString(R.string.menu_route_path), R.string.ga_undefine, R.drawable.button_meun_item_route_list, RouteListActivity.class);
        // The routing-mode screen is a settings activity, not a BaseActivity; the grid keeps its class as is.
        GridViewItem changeRoutePlan = new GridViewItem(activity.getString(R.string.ui_name_navi_reroute), R.string.ga_undefine, R.drawable.button_meun_item_route_type, (Class) UIPrefSettingDefaultRoutingMode.class);

        mArray.add(routePath);
        mArray.add(changeRoutePlan);

        return mArray;
    }


    public static Dialog getRouteMenuDialog(Activity activity) {

        ArrayList<GridViewItem> allMenus = getMenuDatas(activity);
        return getBaseMenuDialog(activity, allMenus, activity.getString(R.string.menu_route_plan));
    }

    private static Dialog getBaseMenuDialog(final Activity activity, ArrayList<GridViewItem> allMenus, String titleName) {

        final Dialog dialog = new Dialog(activity, R.style.AppThemeDialog);
        // The window feature has to be requested before setContentView at the end of this method;
        // the visible title comes from the layout's own TextView instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_route_meun, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleName);

        GridView gridView = (GridView) view.findViewById(R.id.grid_view_menu);
        CateogryAdapter gridAdapter = new CateogryAdapter(activity, allMenus);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is looked up by the row id argument, cast to int, rather than by the
                // position argument i.
                GridViewItem item = (GridViewItem) adapterView.getItemAtPosition((int) l);

                // The routing-mode screen is not opened with a plain class intent; its own
                // getIntent factory builds the intent with fixed arguments, while every other
                // entry starts its target class directly.
                if(item.getTargetClass().equals(UIPrefSettingDefaultRoutingMode.class))
                {
                    Intent intent = UIPrefSettingDefaultRoutingMode.getIntent(activity, 3, false);
                    activity.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(activity, item.getTargetClass());
                    activity.startActivity(intent);
                }
                // Dismissed after startActivity in both branches, so the menu does not stay open
                // behind the launched screen.
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);

        return dialog;
    }
}
