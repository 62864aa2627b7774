/*
 * Feeds a list view either contacts or generic list items, chosen once by the main command type
 * given to the constructor: type 4 reads the contact list and any other type reads the list items.
 * Callers fill the matching list through its setter. Row views are then built by the shared
 * contact or POI layout helpers. The row whose position equals the current index gets the
 * highlight text color, and notifyDataSetChanged(int) moves that index and redraws.
 */
package com.tortafen.n5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortafen.R;
import com.tortafen.model.ContactItem;
import com.tortafen.model.ListItem;
import com.tortafen.utility.adapter.ContactsListAdatper;
import com.tortafen.utility.adapter.POIListAdapter;

import java.util.ArrayList;

public class VoiceListAdapter extends BaseAdapter {

    ArrayList<ListItem> mListItems;
    ArrayList<ContactItem> mContactItems;
    Context mContext;
    /**
     * Fixed at construction; the default of -1 is not 4, so an adapter built with it would read
     * the list items.
     */
    int mMainCmdType = -1;

    /**
     * Starts at 0, so the first row is highlighted until notifyDataSetChanged(int) moves it; only
     * list-item rows compare against it.
     */
    int mCurrentIndex =0;

    public VoiceListAdapter(Context context, int mainType) {
        mContext = context;
        mMainCmdType = mainType;
    }

    public void setListItems(ArrayList<ListItem> listItems) {
        mListItems = listItems;
    }

    public void setContactItems(ArrayList<ContactItem> contactItems) {
        mContactItems = contactItems;
    }

    @Override
    public int getCount() {
        int count = 0;
        // type 4 shows contacts, every other type shows list items
        if (mMainCmdType == 4) {
            if (mContactItems != null)
                count = mContactItems.size();
        }
        else {
            if (mListItems != null)
                count = mListItems.size();
        }
        return count;

    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position or a list that was never set throws inside the try, so this
        // returns null instead; for example, position 5 on a 3-item list gives null.
        Object obj;
        try {
            if (mMainCmdType == 4) {
                obj = mContactItems.get(position);
            }
            else {
                obj = mListItems.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (mMainCmdType == 4) {
            ContactItem contactItem = mContactItems.get(position);
            contactItem.showListNumber();
            view = ContactsListAdatper.getContactLayout(mContext, mContactItems.get(position), convertView, position);
        }
        else {


            ListItem listItem = mListItems.get(position);

            // Only list-item rows are highlighted; contact rows never look at mCurrentIndex.
            if (position==mCurrentIndex)
            {
                final int HeightLightColor = mContext.getResources().getColor(R.color.listItem_highlight_text_color);
                view = getBaseLayout(position, convertView, parent, listItem, HeightLightColor);
            }
            else
                view = getBaseLayout(position, convertView, parent, listItem);
        }
        return view;
    }

    View getBaseLayout(int position, View convertView, ViewGroup parent, ListItem listItem) {
        listItem.setShowExtraDataFlag(false); //不需要顯示按鈕區域
        listItem.showListNumber();
        String alphabetIndicator = "";
        return POIListAdapter.setPoiLayout(mContext, position, convertView, listItem, alphabetIndicator);
    }

    View getBaseLayout(int position, View convertView, ViewGroup parent, ListItem listItem, int heightLightTextColor) {
        listItem.setShowExtraDataFlag(false); //不需要顯示按鈕區域
        listItem.showListNumber();
        String alphabetIndicator = "";
        return POIListAdapter.setPoiLayout(mContext, position, convertView, listItem, alphabetIndicator,heightLightTextColor);
    }

    /**
     * Stores the new highlight position before asking the base adapter to redraw, so the rebuilt
     * rows compare against the new index.
     */
    public void notifyDataSetChanged(int  position)
    {
        mCurrentIndex = position;
        this.notifyDataSetChanged();
    }

    /**
     * Reads the same list that getCount and getView use for this command type: the contact's name
     * for type 4, otherwise the item's top-left text.
     */
    public String getDisplayName(int index )
    {
        String name ="";

        if (mMainCmdType == 4) {
            name = mContactItems.get(index).getName();
        }
        else {
            ListItem listItem = mListItems.get(index);
            name =listItem.getTextLeftTop();
        }
        return name;
    }
}
