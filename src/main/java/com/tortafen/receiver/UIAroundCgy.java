/*
 * Shows a list of top-level categories read from the Near_Category data file and passes the
 * subcategory the user picks back to the caller. onCreate collects one name per run of lines
 * sharing a category name. It then picks icons: engine bitmaps when the stamp at the end of
 * twmap.amf is above Base, and bundled drawables otherwise or on any failure. A tap opens
 * UIAroundSubcgy with the list position as both extra and request code. onActivityResult stores
 * the returned text in SelCate and ReturnCate finishes with it, while back finishes cancelled.
 */
package com.tortafen.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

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
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIAroundCgy extends Activity  {

	public static final String TAG = "UIAroundCgy";

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Engine bitmap names, kept at the same index as the category names collected in onCreate.
	 */
	private ArrayList<String> strMainBmpNameArr;
	/**
	 * Position of the last tapped category; also the request code, so onActivityResult can match
	 * the reply to it.
	 */
	private int mSelIndex;
	/**
	 * Category text returned by UIAroundSubcgy; an empty string means nothing was chosen and makes
	 * ReturnCate cancel.
	 */
	private String SelCate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_around_cgy);

		// Runs before the KwnEngine.getEngineBmp calls further down.
		NaviKing.LoadLibrary(this);

		CompositeButton btnHome = (CompositeButton) findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);
		CompositeButton btnSetting = (CompositeButton) findViewById(R.id.btn_settings_lookup);

		// Only the back button stays usable on this screen.
		btnHome.setVisibility(View.INVISIBLE);
		btnSetting.setVisibility(View.INVISIBLE);

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// Back leaves with whatever SelCate holds, normally empty, so the result is
				// RESULT_CANCELED.
				ReturnCate();
			}
		});

		mArray = new ArrayList<ListItem>();
		strMainBmpNameArr = new ArrayList<String>();

		// [0] Category index, [1] Category Name, [2] Engine Bmp, [3] Subcategory Name, [4] POI class
		ArrayList<String> strArr = new ArrayList<String>();

		try 
		{
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "Near_Category";
			File f = new File(fileName);
			
			// A missing file leaves both name lists empty, so the screen shows no categories.
			if (f.exists())
			{
				FileInputStream fis = new FileInputStream(f);
				try {
				InputStreamReader read = new InputStreamReader(
						fis, "BIG5");
				BufferedReader reader = new BufferedReader(read);

				String line;
				String tmpCategory = "";
				while ((line = reader.readLine()) != null) { 
					String[] category = line.split(" ");
					// Only a change from the previous entry's name starts a new entry, so each
					// category's lines must sit together. For example, names Food, Food, Bank with
					// index fields 1, 1, 2 give entries Food and Bank with bitmap names n1 and n2.
					// A line with fewer than two space-separated fields throws, and the catch
					// below ends the read with whatever was gathered so far.
					if( !category[1].equals(tmpCategory) )
					{
						strArr.add(category[1]);
						strMainBmpNameArr.add("n"+category[0]);
						tmpCategory = category[1];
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

		//20100527 version checking
		String file = DataDirectoryHelper.GetNaviKingDataPath() + "twmap.amf";
		FileInputStream fileinputstream = null;
		try
		{	
			fileinputstream =new FileInputStream(file);
			// available() is taken as the file length, so skipping length minus 8 leaves the
			// stream at the last 8 bytes, which are read as an eight-digit stamp.
			int  numberBytes=fileinputstream.available();
			
			byte[] bytearray =new byte[8];
			
			fileinputstream.skip(numberBytes-8);
			fileinputstream.read(bytearray,0,8);
			
			// Decoded with the platform default charset.
			String	MapSer=new String(bytearray);

			int Base = 20100527;
			int year = Integer.parseInt( MapSer.substring(0,4) );
			int month = Integer.parseInt( MapSer.substring(4,6) );
			int date = Integer.parseInt( MapSer.substring(6,8) );
			
			// Recombining the three parts rebuilds the eight-digit number, so the stamp is
			// compared numerically with Base. For example, 12345678 gives 1234*10000 + 56*100 + 78
			// = 12345678.
			if( (year * 10000 + month * 100 + date) > Base)
			{
				for (int i = 0; i < strArr.size(); i++) 
				{
					ListItem item = new ListItem(strArr.get(i));
					// Uses the bitmap name at the same index as the category name, e.g. n3 for a
					// category whose index field is 3.
					item.setEngineBmp(KwnEngine.getEngineBmp(strMainBmpNameArr.get(i)));
					mArray.add(item);
				} 
			}
			else
			{
				setCgydrawable(strArr);
			}
		}
		catch( Exception e )
		{
			// A missing map file or a non-numeric stamp lands here and falls back to bundled
			// drawables.
			e.printStackTrace();
			setCgydrawable(strArr);
		}
		finally
		{
			if (fileinputstream != null)
			{
				try { fileinputstream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		mList = (ListBox) findViewById(R.id.around_cgy);
		// mArray is complete by now, because the list is initialised from it only once.
		mList.initListData(mArray);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id)
			{
				NaviKingService.beepValneVelHome();
				mSelIndex = position;
				// UIAroundSubcgy shows the lines whose index field equals this position plus one.
				// The same position is the request code checked in onActivityResult.
				Intent intent = new Intent(UIAroundCgy.this, UIAroundSubcgy.class);
				intent.putExtra("mSelIndex", mSelIndex);
				startActivityForResult(intent, mSelIndex);
			}
		});
    }
	
	
	/**
	 * Gives entries at positions 0 to 15 fixed bundled icons, using the same one for normal and
	 * highlight. From position 10 the icon numbers run two ahead (around12 for position 10), and
	 * entries past position 15 get no icon ids.
	 */
	private void setCgydrawable(ArrayList<String> strArr)
	{
		for (int i = 0; i < strArr.size(); i++) 
		{
			ListItem item = new ListItem(strArr.get(i));
			if(i==0)
			{
				item.setNormalResId(R.drawable.icon_small_around01_off);
				item.setHighlightResId(R.drawable.icon_small_around01_off);
			}
			else if(i==1)
			{
				item.setNormalResId(R.drawable.icon_small_around02_off);
				item.setHighlightResId(R.drawable.icon_small_around02_off);
			}
			else if(i==2)
			{
				item.setNormalResId(R.drawable.icon_small_around03_off);
				item.setHighlightResId(R.drawable.icon_small_around03_off);
			}
			else if(i==3)
			{
				item.setNormalResId(R.drawable.icon_small_around04_off);
				item.setHighlightResId(R.drawable.icon_small_around04_off);
			}
			else if(i==4)
			{
				item.setNormalResId(R.drawable.icon_small_around05_off);
				item.setHighlightResId(R.drawable.icon_small_around05_off);
			}
			else if(i==5)
			{
				item.setNormalResId(R.drawable.icon_small_around06_off);
				item.setHighlightResId(R.drawable.icon_small_around06_off);
			}
			else if(i==6)
			{
				item.setNormalResId(R.drawable.icon_small_around07_off);
				item.setHighlightResId(R.drawable.icon_small_around07_off);
			}
			else if(i==7)
			{
				item.setNormalResId(R.drawable.icon_small_around08_off);
				item.setHighlightResId(R.drawable.icon_small_around08_off);
			}
			else if(i==8)
			{
				item.setNormalResId(R.drawable.icon_small_around09_off);
				item.setHighlightResId(R.drawable.icon_small_around09_off);
			}
			else if(i==9)
			{
				item.setNormalResId(R.drawable.icon_small_around10_off);
				item.setHighlightResId(R.drawable.icon_small_around10_off);
			}
			else if(i==10)
			{
				item.setNormalResId(R.drawable.icon_small_around12_off);
				item.setHighlightResId(R.drawable.icon_small_around12_off);
			}
			else if(i==11)
			{
				item.setNormalResId(R.drawable.icon_small_around13_off);
				item.setHighlightResId(R.drawable.icon_small_around13_off);
			}
			else if(i==12)
			{
				item.setNormalResId(R.drawable.icon_small_around14_off);
				item.setHighlightResId(R.drawable.icon_small_around14_off);
			}
			else if(i==13)
			{
				item.setNormalResId(R.drawable.icon_small_around15_off);
				item.setHighlightResId(R.drawable.icon_small_around15_off);
			}
			else if(i==14)
			{
				item.setNormalResId(R.drawable.icon_small_around16_off);
				item.setHighlightResId(R.drawable.icon_small_around16_off);
			}
			else if(i==15)
			{
				item.setNormalResId(R.drawable.icon_small_around17_off);
				item.setHighlightResId(R.drawable.icon_small_around17_off);
			}
			
			mArray.add(item);
		} 
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult( requestCode, resultCode, data );

	      	// Replies are taken only for the latest request and only when they carry extras. A
	      	// non-empty category also closes this screen and passes the category up.
	      	if( requestCode == mSelIndex && data != null && data.getExtras() != null )
			{
	      		Bundle bundle = data.getExtras();
	      		SelCate = bundle.getString("SelCate");
	      		if( !SelCate.equals("") )
	      			ReturnCate();    					
			}
    }
    
    /**
     * With an empty SelCate it cancels; otherwise it returns the text under STR_Cate with
     * RESULT_OK. It finishes in both cases.
     */
    private void ReturnCate()
    {
    	if( SelCate.equals("") )
    		this.setResult(RESULT_CANCELED);
    	else
    	{
    		Intent resultIntent = new Intent();
    		Bundle bundle = new Bundle();
    		bundle.putString("STR_Cate", SelCate );
    		resultIntent.putExtras(bundle);
    		this.setResult(RESULT_OK, resultIntent);
    	}
    	 
    	finish();
    }
    
    /**
     * Turns the back key into a click on the back button when that button is shown and enabled. It
     * reports the back key as handled even when no click is made, and returns false for every
     * other key.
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
