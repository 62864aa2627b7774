/*
 * Lists the main categories for the around-me POI search, read from the Near_Category data file,
 * and on a tap either runs the search directly or opens the subcategory screen. Each file line is
 * space-separated: main-category number, main-category name, bitmap name, subcategory name and POI
 * class. init keeps one entry per run of equal names; checkNumOfSubCgy re-reads the file and
 * collects the rows whose number equals the tapped position plus one. So categories must be
 * numbered from 1 in file order and grouped. With exactly one subcategory, the search uses either
 * the position from setPOILocation or the current position, depending on the settings, and its
 * results go to UIAroundList before that screen is shown.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.jni.KwnBranch;
import com.tortafen.jni.KwnEngine;
import com.tortafen.navi.LocationEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIAroundCgy extends UIControl
{
    private static final String TAG = "UIAroundCgy";

    private ListBox mList;
    private ArrayList<ListItem> mArray;
    private ArrayList<String> strMainBmpNameArr;
    private ArrayList<String> strPOIClassArr;
    private ArrayList<String> strSubArr;
    private ArrayList<String> strBmpNameArr;
    /**
     * -1 means nothing is selected; onEnter resets it to -1 when it no longer fits the list.
     */
    private int mSelIndex = -1;
    /**
     * Set through setPOILocation and used only when getIsPOIArround() returns 1.
     */
    private float mPOILat;
    private float mPOILon;
    /**
     * Breadcrumb text: the main category name from checkNumOfSubCgy, extended with ">" and the
     * subcategory name before it is passed to UIAroundList.
     */
    private String mSubBranch;
    private CompositeButton m_btnHome;
    private CompositeButton m_btnBack;
    private CompositeButton m_btnSetting;

    @Override
    protected void init()
    {
        Log.v(TAG, " init ");

        m_btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        m_btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        // Kept as a field because the Menu key in onKeyPressed triggers this button too.
        m_btnSetting = (CompositeButton) view.findViewById(R.id.btn_settings_lookup);

        m_btnHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.home);

            }
        });
        m_btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.info_main);
            }
        });
        m_btnSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                NaviKingService.beepValneVelHome();
                SceneManager.setUIView(R.layout.around_dst_setting);
            }
        });

        ListItem lst;
        mArray = new ArrayList<ListItem>();
        strMainBmpNameArr = new ArrayList<String>();
        ArrayList<String> strArr = new ArrayList<String>();
        try
        {
            File f;
            InputStreamReader read;
            String strTmpCategory = "", line, strTmpStore[], fileName;
            fileName = DataDirectoryHelper.GetNaviKingDataPath()
                    + "Near_Category";

            f = new File(fileName);
            // A missing file leaves an empty list without an error; any exception is printed, and
            // the entries read before it are kept.
            if (f.exists())
            {
                // The file is decoded as Big5 text.
                read = new InputStreamReader(new FileInputStream(f), "BIG5");
                BufferedReader bufread = new BufferedReader(read);
                try
                {
                while ((line = bufread.readLine()) != null)
                {
                    // Get main category
                    strTmpStore = line.split(" ");
                    // A new entry starts only when the name differs from the previous line's, so
                    // names A,A,B,A give three entries A,B,A; ungrouped rows would repeat a
                    // category.
                    if (!strTmpStore[1].equals(strTmpCategory))
                    {
                        strArr.add(strTmpStore[1]);
                        // The bitmap name comes from the first row of each category, e.g. number
                        // "3" gives "n3".
                        strMainBmpNameArr.add("n" + strTmpStore[0]);
                        strTmpCategory = strTmpStore[1];
                    }
                }
                } finally
                {
                    bufread.close();
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Build the main category list
        for (int i = 0; i < strArr.size(); i++)
        {
            // Entry i here corresponds to main-category number i+1 in checkNumOfSubCgy.
            lst = new ListItem(strArr.get(i));
            lst.setEngineBmp(KwnEngine.getEngineBmp(strMainBmpNameArr.get(i)));
            mArray.add(lst);
        }

        mList = (ListBox) view.findViewById(R.id.around_cgy);
        mList.initListData(mArray);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id)
            {
                NaviKingService.beepValneVelHome();
                // A click whose position equals the item count is ignored.
                if (position == mArray.size())
                    return;

                mSelIndex = position;

                // subCategory
                checkNumOfSubCgy(mSelIndex);

                // With a single subcategory the subcategory screen is skipped; zero or several
                // subcategories take the else branch.
                if (strSubArr.size() == 1)
                {
                    UIAroundList aroundListControl = (UIAroundList) SceneManager
                            .getController(R.layout.info_around_list);

                    // checkNumOfSubCgy has just reset mSubBranch to the main name, so this yields
                    // "Main>Sub" rather than growing on each click.
                    mSubBranch += (">" + strSubArr.get(0));
                    aroundListControl.setSubTitle(strSubArr.get(0));
                    aroundListControl.setSubBranch(mSubBranch);

                    // The search radius from settings is passed straight to poiFindBranches.
                    int aroundDst = SettingsManager.getAroundDst();

                    // Set location
                    double curLat;
                    double curLon;

                    // The search center is the stored POI position when the setting is 1,
                    // otherwise the live current position.
                    if (SettingsManager.getIsPOIArround() == 1)
                    {
                        curLat = (double) mPOILat;
                        curLon = (double) mPOILon;

                    } else
                    {
                        curLat = LocationEngine.currPos.Lat;
                        curLon = LocationEngine.currPos.Lon;
                    }

                    // Earlier branches are cleared first so poiGetNthBranch indexes only this
                    // search's results.
                    KwnEngine.engineInit();
                    KwnEngine.poiClearBranches();

                    // Coordinates are scaled to micro-degrees, e.g. 121.5 becomes 121500000, and
                    // the class comes from the single matching row's fifth field; the other
                    // arguments go to the engine unchanged.
                    int PoiReternCount = KwnEngine.poiFindBranches("", true, 0,
                            strPOIClassArr.get(0), (int) (curLon * 1000000),
                            (int) (curLat * 1000000), aroundDst, 70, 0);

                    // A count of 0 still gives an empty array, which is handed over so the list
                    // screen shows no results.
                    KwnBranch[] nearPOIArray = new KwnBranch[PoiReternCount];

                    if (PoiReternCount > 0)
                    {
                        for (int i = 0; i < PoiReternCount; i++)
                        {
                            nearPOIArray[i] = KwnEngine.poiGetNthBranch(i);
                        }
                    }

                    aroundListControl.setKwnNEARPOIArray(nearPOIArray);
                    aroundListControl.setIcon(KwnEngine
                            .getEngineBmp(strBmpNameArr.get(0)));
                    // The list screen is flagged before it is shown so it redraws with the new
                    // array.
                    aroundListControl.needRefresh();

                    SceneManager.setUIView(R.layout.info_around_list);

                } else
                {
                    // That screen is only flagged to refresh; the selection it needs is available
                    // through getSelectedIndex.
                    UIAroundSubcgy ctrl = (UIAroundSubcgy) SceneManager
                            .getController(R.layout.info_around_subcgy);
                    ctrl.needRefresh();

                    SceneManager.setUIView(R.layout.info_around_subcgy);
                }
            }
        });
    }


    @Override
    protected void loadSubViews()
    {
    }

    @Override
    protected void onEnter()
    {

        // When the stored index is beyond the list, both selection and highlight are cleared and
        // the list redrawn; otherwise the previous highlight is kept.
        if (mSelIndex >= mArray.size())
        {
            mSelIndex = -1;
            mList.setSelection(mSelIndex);
            mList.setHighlightPos(mSelIndex);
            mList.refreshListData(mArray);
        }
        super.onEnter();
    }

    @Override
    protected void onExit()
    {
        super.onExit();
    }

    @Override
    protected void unloadSubViews()
    {
    }

    private void checkNumOfSubCgy(int selIndex)
    {
        // New lists on every call, so rows from an earlier selection never accumulate.
        strSubArr = new ArrayList<String>();
        strBmpNameArr = new ArrayList<String>();
        strPOIClassArr = new ArrayList<String>();

        String strCgyTitle = "";

        try
        {
            File f;
            InputStreamReader read;
            String line, strTmpStore[], fileName;
            fileName = DataDirectoryHelper.GetNaviKingDataPath()
                    + "Near_Category";
            f = new File(fileName);
            if (f.exists())
            {
                read = new InputStreamReader(new FileInputStream(f), "BIG5");
                BufferedReader bufread = new BufferedReader(read);
                try
                {
                while ((line = bufread.readLine()) != null)
                {
                    // Get subCategory
                    strTmpStore = line.split(" ");
                    // Position 0 matches rows whose first field is "1"; a non-numeric first field
                    // throws, is caught below, and leaves only the rows matched so far.
                    if (Integer.parseInt(strTmpStore[0]) == selIndex + 1)
                    {
                        // The title is taken from the first matching row.
                        if (strCgyTitle.length() == 0)
                            strCgyTitle = strTmpStore[1];
                        // The three lists stay parallel by index: subcategory name, bitmap name
                        // and POI class of the same row.
                        strSubArr.add(strTmpStore[3]);
                        strBmpNameArr.add(strTmpStore[2]);
                        strPOIClassArr.add(strTmpStore[4]);
                    }
                }
                } finally
                {
                    bufread.close();
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Set even when nothing matched, in which case it becomes the empty string.
        mSubBranch = strCgyTitle;
    }

    public void needRefresh()
    {

        // Unlike a flag, this redraws the list immediately from the current mArray.
        mList.refreshListData(mArray);
    }

    public int getSelectedIndex()
    {
        return mSelIndex;
    }

    // Get location from POI.
    public void setPOILocation(float lat, float lon)
    {
        // Stored as float and widened to double only when the search runs.
        this.mPOILat = lat;
        this.mPOILon = lon;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
        Log.i(TAG, toString() + ".onKeyPressed(), keyCode = " + keyCode
                                + ", getAction() = " + event.getAction());
        boolean ret;

        // Only the key-down action is handled for Back and Menu, and both are consumed even when
        // the mirrored button is hidden or disabled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);

            if (btnBack.isShown() && !btnBack.isDisabled())
            {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();

                if (ClickListener != null)
                {
                    ClickListener.onClick(btnBack);
                }
            }

            ret = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The Menu key mirrors a tap on the settings button, but only when that button is
            // shown and enabled.
            if (m_btnSetting.isShown() && !m_btnSetting.isDisabled())
            {
                View.OnClickListener ClickListener = m_btnSetting.getOnClickListener();

                if (ClickListener != null)
                {
                    ClickListener.onClick(m_btnSetting);
                }
            }

            ret = true;
        }
        else
        {
            ret = super.onKeyPressed(keyCode, event);
        }

        return ret;
    }
}
