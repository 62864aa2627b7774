/*
 * Lists the subcategories of the category chosen in UIAroundCgy and returns the one the user taps.
 * onCreate hands an empty mArray to the list, then refreshList rereads Near_Category and keeps the
 * lines whose index field is the passed position plus one. From those lines it sets the title and
 * fills the list with engine bitmaps. A tap and back both go through ReturnCate, which finishes
 * with the title-prefixed choice or an empty string.
 */
package com.tortafen.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIAroundSubcgy extends Activity {

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Parallel lists filled by refreshList: entry i of each comes from the same matching file
	 * line.
	 */
	private ArrayList<String> strBmpNameArr;
	private ArrayList<String> strPOIClassArr;	
	private ArrayList<String> strSubArr;
	private int mSelIndex;
	/**
	 * Chosen subcategory; stays empty when the user leaves with back.
	 */
	private String SelCate = "";
	private TextView mTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_around_subcgy);

		CompositeButton btnHome = (CompositeButton) findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);

		btnHome.setVisibility(View.INVISIBLE);
		mTitle = (TextView) findViewById(R.id.subcgy_title);

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				ReturnCate();
			}
		});

		mArray = new ArrayList<ListItem>();
		
		mList = (ListBox) findViewById(R.id.around_subcgy);
		mList.initListData(mArray);
		
		// Requires the extras set by UIAroundCgy; with no extras bundle this line throws.
		mSelIndex = getIntent().getExtras().getInt("mSelIndex");
		refreshList(mSelIndex);
    }


    /**
     * Always answers RESULT_OK, so the caller tells a choice from a back press by whether SelCate
     * is empty. A choice is prefixed with the title, e.g. title Food and item Noodles give Food
     * Noodles.
     */
    private void ReturnCate()
    {
    	Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		
		if( !SelCate.equals("")  )
			SelCate = mTitle.getText() + " " + SelCate;
		
		bundle.putString("SelCate", SelCate );
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
    	finish();
    }
    
    /**
     * Rebuilds the three parallel lists from the file, then refills mArray and redraws the list.
     * It also sets the tap handler, which reads strSubArr.
     */
    private void refreshList(int prevSelIdx)
    {
    	strSubArr = new ArrayList<String>();   	  	
    	strBmpNameArr = new ArrayList<String>();
    	strPOIClassArr = new ArrayList<String>();   	  	
    	
    	String categoryTitle = "";
    	NaviKing.LoadLibrary(this);
    	
		try 
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category";
			File f = new File(fileName);
			
			if (f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				try {
				InputStreamReader read = new InputStreamReader(
						fis, "BIG5");
				BufferedReader reader = new BufferedReader(read);

				String line;
				while ((line = reader.readLine()) != null) 
				{ 
					String[] category = line.split(" ");
					// List position 0 selects lines whose index field is 1. A non-numeric index
					// field or a short line throws, and the catch leaves only the lines matched so
					// far.
					if( Integer.parseInt(category[0]) == (prevSelIdx+1) ) 
					{
						// The title comes from the first matching line.
						if( categoryTitle.length() == 0 )
							categoryTitle = category[1];
						
						strSubArr.add(category[3]);
						strBmpNameArr.add(category[2]);
						strPOIClassArr.add(category[4]);
					}
				}
				} finally {
					fis.close();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}        
          	
		mTitle.setText(categoryTitle);
		
      	// mArray is the object handed to mList in onCreate, so it is emptied and refilled rather
      	// than replaced.
      	if (!mArray.isEmpty()) 
	        mArray.clear(); 
          
          for (int i = 0; i < strSubArr.size(); i++) 
  		  {
	          ListItem item = new ListItem( strSubArr.get(i) );
	  		  item.setEngineBmp(KwnEngine.getEngineBmp(strBmpNameArr.get(i)));
	  		  mArray.add(item);
	  	  } 
		  
          mList.refreshListData(mArray);

          mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id)
			{
				NaviKingService.beepValneVelHome();
				// A tap at position strSubArr.size(), one past the last subcategory, is ignored.
				if( position != strSubArr.size() ) {
					mSelIndex = position;
					SelCate = strSubArr.get(mSelIndex);
					ReturnCate();
				}
			}
		});
    }
    
	/**
	 * Same back-key handling as UIAroundCgy: it clicks the back button when that button is shown
	 * and enabled, and returns true only for the back key.
	 */
	public boolean onKeyPressed( int keyCode, KeyEvent event )
	{
		Log.i( "NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean bOK = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);
			if( btnBack.isShown() && !btnBack.isDisabled() )
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if( ClickListener != null )
					ClickListener.onClick(btnBack); 
			}
			
			bOK = true;
		}

		return bOK;
	}
}
