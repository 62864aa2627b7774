/*
 * Shows a help screen whose list rows come from three parallel resource arrays of titles, texts
 * and icon ids. It also offers a button that opens a FAQ web page and a "next" button that goes to
 * the voice main screen. getBundle reads the launch mode from the intent extras into
 * mComeFromWhere, and findViews uses that value to decide whether "next" is shown. So the extras
 * must be read before the views are set up, or the first-use default applies. getVrHelpList turns
 * the arrays into one map per row, and the inner adapter reads those maps back to fill each row
 * view.
 */
package com.tortafen.n5.ui.vr;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class UIVoiceHelp extends BaseActivity {

    /**
     * Extra key under which callers pass FROM_FIRST_USE or FROM_VOICE_RECOGNIZE; UIVoiceIntro
     * sends FROM_FIRST_USE.
     */
    public static final String COME_FROM_WHERE_KEY = "comefromwherekey";
    public static final int FROM_FIRST_USE = 0;
    public static final int FROM_VOICE_RECOGNIZE = 1;
    /**
     * Map keys shared by getVrHelpList, which writes each row, and the adapter's getView, which
     * reads it back.
     */
    private static final String ITEM_TITLE = "item_title";
    private static final String ITEM_CONTENT = "item_content";
    private static final String ITEM_ICON = "item_icon";

    /**
     * Defaults to first use, so with no extras the next button stays visible.
     */
    private int mComeFromWhere = FROM_FIRST_USE;
    private Button mBtnCommonProblem;
    private Button mBtnNext;
    private ListView vrHelpListView;
    /**
     * FAQ page opened by the common-problem button.
     */
    private String common_problem_url = "http://www.vendor.example/products-smart/faq.aspx/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_help;
    }

    @Override
    public void findViews() {
        mBtnCommonProblem = (Button) findViewById(R.id.btn_common_problem);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        // Any value other than FROM_FIRST_USE, including FROM_VOICE_RECOGNIZE, hides the button
        // with GONE so it takes no layout space.
        if (mComeFromWhere == FROM_FIRST_USE) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else {
            mBtnNext.setVisibility(View.GONE);
        }
        vrHelpListView = (ListView) findViewById(R.id.vr_help_listview);
        // The row list is built once here from resources and handed to the adapter.
        vrHelpListView.setAdapter(new vrHelpAdapter(getVrHelpList()));
    }

    @Override
    public void setListener() {

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseVoiceControlActivity.backToVoiceMainActivity(UIVoiceHelp.this);
            }
        });

        mBtnCommonProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openWeb(UIVoiceHelp.this, common_problem_url);
            }
        });
    }

    @Override
    public void getBundle(Bundle bundle) {
        // Reads from the activity's own intent rather than the bundle argument; if the extras lack
        // the key, getInt returns 0, which equals FROM_FIRST_USE.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mComeFromWhere = getIntent().getExtras().getInt(COME_FROM_WHERE_KEY);
        }
    }


    /**
     * Adapter over the row maps; each row's id is simply its position.
     */
    class vrHelpAdapter extends BaseAdapter {

        ArrayList<HashMap<String, String>> mVrArrayList = null;
        LayoutInflater mLayoutInflater = null;

        public vrHelpAdapter(ArrayList<HashMap<String, String>> arrayList) {
            mVrArrayList = arrayList;
        }

        @Override
        public int getCount() {
            return mVrArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVrArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is fetched on the first row and reused for later rows.
            if (mLayoutInflater == null) {
                mLayoutInflater = UtilityApi.getInflater(UIVoiceHelp.this);
            }
            // A fresh row is inflated on every call; convertView is not reused.
            LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.vr_help_item, null);

            TextView vrHelpTitle = (TextView) layout.findViewById(R.id.vr_help_title);
            TextView vrHelpContent = (TextView) layout.findViewById(R.id.vr_help_content);
            ImageView vrHelpItem = (ImageView) layout.findViewById(R.id.vr_help_icon);

            vrHelpTitle.setText(mVrArrayList.get(position).get(ITEM_TITLE).toString());
            vrHelpContent.setText(mVrArrayList.get(position).get(ITEM_CONTENT).toString());
            // The icon was stored as the decimal string of a resource id and is parsed back to an
            // int here.
            vrHelpItem.setImageResource(Integer.valueOf(mVrArrayList.get(position).get(ITEM_ICON)));

            return layout;
        }

    }

    /**
     * Builds one map per title; for example, three titles give three rows, each holding title i,
     * content i and icon i. Row count follows the title array, so the content and icon arrays need
     * at least as many entries or indexing throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<HashMap<String, String>> getVrHelpList() {
        ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();

        String title[] = getResources().getStringArray(R.array.vr_help_title);
        String content[] = getResources().getStringArray(R.array.vr_help_content);
        TypedArray mTypedArray = getResources().obtainTypedArray(R.array.vr_help_icon);
        int[] resIds = new int[mTypedArray.length()];
        // getResourceId returns the default 0 for an entry that is not a resource reference.
        for (int i = 0; i < mTypedArray.length(); i++) {
            resIds[i] = mTypedArray.getResourceId(i, 0);
        }
        // The TypedArray is recycled once its ids are copied into resIds, which is why they are
        // copied first.
        mTypedArray.recycle();

        for (int i = 0; i < title.length; i++) {
            HashMap<String, String> mMap = new HashMap<String, String>();
            mMap.put(ITEM_TITLE, title[i]);
            mMap.put(ITEM_CONTENT, content[i]);
            mMap.put(ITEM_ICON, String.valueOf(resIds[i]));
            mArrayList.add(mMap);
        }
        return mArrayList;
    }

}
