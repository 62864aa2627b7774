/*
 * Shows a swipeable sequence of update-guide images in a ViewFlow, with a row of RadioButtons that
 * marks the current page and a bottom button. The page count comes from shared preferences, and
 * the drawables for the current orientation are looked up by a prefix plus a 1-based page number.
 * onCreate counts the pages and then calls setupViews, which uses the radioGroup, bottomButton and
 * viewFlow fields that findViews sets. setupViews builds one indicator per page and loads the
 * image set for the current orientation. On rotation, the index of the checked indicator is used
 * to reload the other image set at the same page, because GuideAdapter checks a page's indicator
 * each time it builds that page.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.ViewFlow;

import com.tortafen.utility.SettingsManager;

public class UIInfoVerUpdate extends BaseActivity {

    private ViewFlow viewFlow;

    private RadioGroup radioGroup;

    private Button bottomButton;

    private int pageCount = 0;

    private int loginFromWhere;

    // counts the guide pages, numbered from 1, up to the first one not stored
    public static int getPendingUpdateCount(Context appContext) {
        // i counts the consecutive stored pages. For example, if "updateinfo_port_1" and
        // "updateinfo_port_2" hold nonzero values and "updateinfo_port_3" is absent (read as 0),
        // the loop checks ids 1, 2 and 3, stops at 3 and returns 2. A stored 0 ends the count the
        // same way, and only the portrait keys are read.
        int i = 0;
        while (true) {
            int id = i + 1;
            int exist = SettingsManager.getSharedPreferences(appContext, SettingsManager.PREFS_NAME_COMMON).getInt("updateinfo_port_" + id, 0);

            if (exist == 0) {
                break;
            } else {
                i++;
            }
        }

        return i;
    }

    private void loadLandscapePages(int jumpToPage) {
        try {
            // The landscape drawables are loaded using the count taken from the portrait keys.
            // jumpToPage is the page the flow opens on. Any exception is only printed, so the
            // activity stays open.
            viewFlow.setAdapter(new GuideAdapter(this, pageCount, "updateinfo_land_", radioGroup), jumpToPage, pageCount);
            viewFlow.setRadioButton(radioGroup);
            viewFlow.setBottom(bottomButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPageCount() {
        // This must run before setupViews, because both the number of indicators and the adapter
        // size are read from pageCount.
        pageCount = getPendingUpdateCount(this);
    }

    private void loadPortraitPages(int jumpToPage) {
        try {
            viewFlow.setAdapter(new GuideAdapter(this, pageCount, "updateinfo_port_", radioGroup), jumpToPage, pageCount);
            viewFlow.setRadioButton(radioGroup);
            viewFlow.setBottom(bottomButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        try {
            // Buttons are added in page order, so child i stands for page i. Both getView and
            // onConfigurationChanged depend on that match.
            for (int i = 0; i < pageCount; i++) {
                RadioButton rb = new RadioButton(this);
                rb.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT));
                radioGroup.addView(rb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only landscape and portrait load pages. Any other orientation value leaves the flow
        // without an adapter.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadLandscapePages(0);
        }

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadPortraitPages(0);
        }
    }

    public class GuideAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater layoutInflater;

        /**
         * Drawable resource ids, where index i holds the drawable named typeCode plus (i + 1).
         * getIdentifier yields 0 when no drawable has that name.
         */
        private int[] pages;

        RadioGroup radioGroup;

        public GuideAdapter(Context context, int count, String typeCode, RadioGroup rg) {
            this.context = context;
            this.radioGroup = rg;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.pages = new int[count];

            // The loop's increment lives inside the name expression. The array index is evaluated
            // before ++i, so with count 3 and prefix "updateinfo_port_", slots 0..2 get
            // updateinfo_port_1..3.
            for (int i = 0; i < count; ) {
                Resources resources = context.getResources();
                this.pages[i] = resources.getIdentifier(
                        "drawable/" + typeCode + ++i,
                        null,
                        this.context.getPackageName()
                );
            }
        }

        @Override
        public int getCount() {
            return this.pages.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int vposition, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = this.layoutInflater.inflate(com.tortafen.R.layout.viewflow_item, null);
            }

            ImageView imageView = (ImageView) v.findViewById(com.tortafen.R.id.imgView);
            Button mbtn = (Button) v.findViewById(com.tortafen.R.id.mbtn);
            // The indicator for the page being built is checked here, which is how the checked
            // button tracks the shown page. The group needs at least as many children as there are
            // pages, and setClickable(false) stops taps on the dots from changing which one is
            // checked.
            RadioButton rb = (RadioButton) radioGroup.getChildAt(vposition);
            rb.setChecked(true);
            rb.setClickable(false);

            imageView.setImageResource(this.pages[vposition]);

            // The last page gets the start label, and every earlier page gets the pass label.
            if (vposition == this.pages.length - 1) {
                mbtn.setText(com.tortafen.R.string.btn_update_guide_start);
            } else {
                mbtn.setText(com.tortafen.R.string.btn_update_guide_pass);
            }

            return v;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPageCount();

        setupViews();
    }

    @Override
    public void onConfigurationChanged(Configuration onconfig) {
        super.onConfigurationChanged(onconfig);//call the super method

        // The current page is recovered from the checked indicator's position in the group, not
        // from the flow itself.
        int curPage = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));

        switch (onconfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                loadLandscapePages(curPage);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                loadPortraitPages(curPage);
            default:
                break;
        }
    }

    @Override
    public void findViews() {
        radioGroup = (RadioGroup) findViewById(com.tortafen.R.id.radiogroupindic);
        bottomButton = (Button) findViewById(com.tortafen.R.id.mbutton);
        viewFlow = (ViewFlow) findViewById(com.tortafen.R.id.viewflow);
    }


    @Override
    public void setListener() {

    }

    @Override
    public void getBundle(Bundle data) {
        // loginFromWhere stays -1 when the extra is absent, and keeps its old value when there is
        // no bundle at all.
        if (data != null)
            loginFromWhere = data.getInt("loginFromWhere", -1);
    }

    @Override
    public int getLayoutId() {
        return com.tortafen.R.layout.info_version_update;
    }
}
