/*
 * Parses one coupon's detail response into a CPData holder, which can be passed between Android
 * components as a Parcelable. parsingData copies each key of the first JSON object that
 * checkObjNotEmpty accepts into the matching CPData field. CPData then turns those raw strings
 * into display text: a date range, a bulleted intro, paragraph breaks for '@', share text and a
 * button drawable. writeToParcel, CREATOR, the 20-argument constructor and the String[]
 * constructor all use the same field sequence, so a new field must go into the same slot in all
 * four.
 */
package com.tortafen.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponContentByCPIDResult extends WebResultAbstract {
	protected static String TAG = "CouponContentByCPIDResult";
	
	public static final String KEY_PRICE = "price";
	public static final String KEY_PRICE_MSG = "price_msg";
	public static final String KEY_ARTURL = "arturl";
	public static final String JSON_KEY_CPID = "cpid";
	public static final String JSON_KEY_CONTENT = "content";
	public static final String JSON_KEY_STARTDT = "startdt";
	public static final String JSON_KEY_ENDDT = "enddt";
	public static final String JSON_KEY_ACTIVEDT = "activedt";
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_FORMEMBER = "formember";
	public static final String JSON_KEY_LEFTNUM = "leftnum";
	public static final String JSON_KEY_NOTE = "note";
	public static final String JSON_KEY_INTRO = "intro";
	public static final String JSON_KEY_PICURL = "picurl";
	public static final String JSON_KEY_GOTCP = "gotcp";
	public static final String JSON_KEY_POIS = "pois";
	public static final String JSON_KEY_CPURL = "cpurl";
	public static final String JSON_KEY_NAME = "name";
	public static final String JSON_KEY_BTN_MSG = "btn_msg";
	public static final String JSON_KEY_BTN_TYPE = "btn_type";
	/**
	 * Keeps the constructor's input so that getRawData can return it unchanged.
	 */
	String mRawJsonData;
	private CPData mCPData;
	
	public CouponContentByCPIDResult(String s) {
		super(s);
		mRawJsonData = s;
	}
	/**
	 * Null before parsingData runs and after parsing fails.
	 */
	public CPData getCPData() {
		return mCPData;
	}
	@Override
	public String getRawData() {
		return mRawJsonData;
	}
		
	@Override
	public void parsingData(JSONArray result) {
		try {
			// A new CPData is created on each call. Fields whose key checkObjNotEmpty rejects keep
			// the Java defaults: 0 for ints and null for strings.
			mCPData = new CPData();
			JSONObject obj = result.getJSONObject(0);
			if(checkObjNotEmpty(obj, JSON_KEY_CPID))            	
				mCPData.cpid=obj.getInt(JSON_KEY_CPID);
			if(checkObjNotEmpty(obj, JSON_KEY_CONTENT))
				mCPData.content=obj.getString(JSON_KEY_CONTENT);
			if(checkObjNotEmpty(obj, JSON_KEY_STARTDT))
				mCPData.startdt=obj.getString(JSON_KEY_STARTDT);
			if(checkObjNotEmpty(obj, JSON_KEY_ENDDT))
				mCPData.enddt=obj.getString(JSON_KEY_ENDDT);
			if(checkObjNotEmpty(obj, JSON_KEY_ACTIVEDT))
				mCPData.activedt=obj.getString(JSON_KEY_ACTIVEDT);
			if(checkObjNotEmpty(obj, JSON_KEY_TITLE))
				mCPData.title=obj.getString(JSON_KEY_TITLE);
			if(checkObjNotEmpty(obj, JSON_KEY_FORMEMBER))
				mCPData.formember=obj.getString(JSON_KEY_FORMEMBER);
			if(checkObjNotEmpty(obj, JSON_KEY_LEFTNUM))
				mCPData.leftnum=obj.getInt(JSON_KEY_LEFTNUM);
			if(checkObjNotEmpty(obj, JSON_KEY_NOTE))
				mCPData.note=obj.getString(JSON_KEY_NOTE);
			if(checkObjNotEmpty(obj, JSON_KEY_INTRO))
				mCPData.intro=obj.getString(JSON_KEY_INTRO);
			if(checkObjNotEmpty(obj, JSON_KEY_PICURL))
				mCPData.picurl=obj.getString(JSON_KEY_PICURL);
			if(checkObjNotEmpty(obj, JSON_KEY_GOTCP))
				mCPData.gotcp=obj.getInt(JSON_KEY_GOTCP);
			if(checkObjNotEmpty(obj, JSON_KEY_POIS))
				mCPData.pois=obj.getString(JSON_KEY_POIS);
			if(checkObjNotEmpty(obj, JSON_KEY_CPURL))
				mCPData.cpurl=obj.getString(JSON_KEY_CPURL);
			if(checkObjNotEmpty(obj, JSON_KEY_NAME))
				mCPData.name=obj.getString(JSON_KEY_NAME);
			if(checkObjNotEmpty(obj, JSON_KEY_BTN_MSG))
				mCPData.btn_msg=obj.getString(JSON_KEY_BTN_MSG);
			if(checkObjNotEmpty(obj, JSON_KEY_BTN_TYPE))
				mCPData.btn_type=obj.getInt(JSON_KEY_BTN_TYPE);
			if(checkObjNotEmpty(obj, KEY_PRICE_MSG))
				mCPData.price_msg=obj.getString(KEY_PRICE_MSG);
			if(checkObjNotEmpty(obj, KEY_PRICE))
				mCPData.price=obj.getInt(KEY_PRICE);
			if(checkObjNotEmpty(obj, KEY_ARTURL))
				mCPData.arturl=obj.getString(KEY_ARTURL);
		} catch (JSONException e) {
			// Any JSONException throws away the whole object, so getCPData returns null. This
			// happens, for example, when the array is empty or cpid holds text that is not a
			// number.
			mCPData = null;
			e.printStackTrace();
		}
	}
	
	public static class CPData implements Parcelable{
		private static final String TAG = "CPData";
		
		/**
		 * Aliases of the outer JSON key names, so code that only references CPData can use the
		 * same keys.
		 */
		public static final String KEY_CPID = JSON_KEY_CPID;
		public static final String KEY_CONTENT = JSON_KEY_CONTENT;
		public static final String KEY_STARTDT = JSON_KEY_STARTDT;
		public static final String KEY_ENDDT = JSON_KEY_ENDDT;
		public static final String KEY_ACTIVEDT = JSON_KEY_ACTIVEDT;
		public static final String KEY_TITLE = JSON_KEY_TITLE;
		public static final String KEY_FORMEMBER = JSON_KEY_FORMEMBER;
		public static final String KEY_LEFTNUM = JSON_KEY_LEFTNUM;
		public static final String KEY_NOTE = JSON_KEY_NOTE;
		public static final String KEY_INTRO = JSON_KEY_INTRO;
		public static final String KEY_PICURL = JSON_KEY_PICURL;
		public static final String KEY_GOTCP = JSON_KEY_GOTCP;
		public static final String KEY_POIS = JSON_KEY_POIS;
		public static final String KEY_CPURL = JSON_KEY_CPURL;
		public static final String KEY_NAME = JSON_KEY_NAME;
		public static final String KEY_BTN_MSG = JSON_KEY_BTN_MSG;
		public static final String KEY_BTN_TYPE = JSON_KEY_BTN_TYPE;
		/**
		 * The two expected formember values. The comparisons are case-sensitive, so "true" matches
		 * neither constant.
		 */
		public static final String COUPON_LK = "True";
		public static final String COUPON_SHOP = "False";

		/**
		 * Reads values in exactly the order writeToParcel writes them: int cpid, six strings, int
		 * leftnum, three strings, int gotcp, four strings, two ints (btn_type, price), then two
		 * strings.
		 */
		public static final Parcelable.Creator<CPData> CREATOR =
				new Parcelable.Creator<CPData>(){

					@Override
					public CPData createFromParcel(Parcel source) {
						return new CPData(
								source.readInt(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readInt(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readInt(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readString(),
								source.readInt(),
								source.readInt(),
								source.readString(),
								source.readString()
								);
					}

					@Override
					public CPData[] newArray(int size) {
						return new CPData[size];
					}

		};

		/**
		 * Turns text in the form yyyy-MM-dd HH:mm into yyyy/MM/dd, dropping the time. Parsing uses
		 * the default locale and time zone. If any exception occurs, the input is returned
		 * unchanged, so text that cannot be parsed is shown as it is.
		 */
		public static String replaceDateFormat ( String date ){
            try
            {
                SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat fromUser2 = new SimpleDateFormat("yyyy/MM/dd");
                Date _date =  fromUser.parse(date);
                fromUser2.format(_date);
                return fromUser2.format(_date).toString();
            } catch ( Exception e )
            {
                e.printStackTrace();
                return date;
            }
          }
		
		/**
		 * Public fields filled by parsingData or by a constructor. String fields stay null when
		 * their key was absent or rejected.
		 */
		public int  cpid;
		public String    content;
		public String    startdt;
		public String    enddt;
		public String    activedt;
		public String    title;
		public String    formember;
		public int  leftnum;
		public String    note;
		public ArrayList<String> introList;
		public String    intro;
		public String    picurl;
		public int  gotcp;
		public String    pois;
		public String    cpurl;
		public String    name;
		public String    btn_msg;
		public int btn_type;
		public int price;
		public String price_msg;
		public String arturl;

		public CPData(){
		}

		/**
		 * True only when formember is exactly "True". A null value, "False" or anything else gives
		 * false.
		 */
		public boolean checkFormember()
	      { 
			if( formember!=null )
			{  
				if (formember.equals(COUPON_LK))
				{
					return true;
				} else if (formember.equals(COUPON_SHOP))
				{
					return false;
				}
				 
			}
			
			return false;
	      }
		//btn_type:=1 可點, otherwise 不可點
		public int getBtnBackGround()
		{    				
			return (btn_type==1) ? R.drawable.button_selector_highlight_1 
					: R.drawable.button_disable;
		}
		
		
		/**
		 * Prefers arturl, then cpurl, then an empty string. An empty string counts as missing, so
		 * an empty arturl falls through to cpurl.
		 */
		public String getArtUrl()
		{    				
			if (arturl!=null && !arturl.equals(null) && arturl.length() > 0)
				return arturl;
			if (cpurl !=null && !cpurl.equals(null) && cpurl.length() > 0)
				return cpurl;
			return "";
		}
		
		public String getBtnMsg()
		{    				
			return (btn_msg != null && btn_msg.length()>0) ? btn_msg : "";
		}
		
		/**
		 * The server text uses '@' as a paragraph separator, and each '@' becomes a blank line.
		 * The same conversion is applied in getNote.
		 */
		public String getContent()
		{    				
			return (content != null)?content.replaceAll("@", "\n\n"):"";
		}
		
		/**
		 * Only a null cpurl falls back to the app's string resource. Unlike getArtUrl, an empty
		 * cpurl is returned as it is.
		 */
		public String getCpUrl(Activity context)
		{    				
			return (cpurl == null) ? context.getString(R.string.ui_tv_localking_addr) : cpurl;
		}
		
		/**
		 * Requires a non-null formember, because equals is called on it. Any value other than the
		 * two constants becomes an empty string.
		 */
		public String getFormember()
		{
			return (formember.equals(COUPON_LK) || formember.equals(COUPON_SHOP)) ? formember : "";
		}
		
		/**
		 * Expects intro to hold a JSON array of strings. For example, ["a","b"] yields "● a\n\n●
		 * b\n\n". If the text is not a valid JSON array, the raw intro is returned instead. intro
		 * must be non-null, because isEmpty is called on it.
		 */
		public String getIntro()
	      {    
			String strResult = "";
	        if( !intro.isEmpty() )
	        {
	            JSONArray jArray;
				try {
					jArray = new JSONArray(intro);
					for( int i=0; i<jArray.length(); i++ )
	                	strResult += "● " + jArray.getString(i) + "\n\n";
				} catch (JSONException e) {
					e.printStackTrace();
					strResult = intro;
				}   				
	        }
	    	
	    	return strResult;
	      }

		public String getName()
		{    				
			return (name != null)?name:"";
		}
		
		public String getNote()
		{    				
			return (note != null)?note.replaceAll("@", "\n\n"):"";
		}
		
		/**
		 * Parses pois again on every call through POIInfoListResult.PoiListResult. Returns null
		 * when pois is null or empty.
		 */
		public ArrayList<CouponInfoPoi> getPoiDatas()
	      {    
    		if( pois!=null && !pois.isEmpty() )
            {
    			return POIInfoListResult.PoiListResult( pois );
            }
	    	return null;
	      }
		
		public int getPrice() {
			return price;
		}
		public String getPriceMsg()
		{    				
			return (price_msg != null)? price_msg:"";
		}
		
		/**
		 * Builds the share text line by line: the title, prefixed with "[first POI name] " when
		 * the first POI has a name; the date range and the content, each only when non-empty; then
		 * the coupon URL. Every line ends with a newline. content, startdt and enddt must be
		 * non-null. getPoiDatas parses pois again on each of its calls here.
		 */
		public String getShareContent(Activity context) 
		{ 
			String ShareContent = "" ; 
			if ( getPoiDatas() !=null && getPoiDatas().size()>0 && getPoiDatas().get(0).name  !=  null )
				ShareContent  =  "["+getPoiDatas().get(0).name+"] "+ title + "\n"; 
			else 
				ShareContent  =  title + "\n"; 
			if( !getStartdtAndEnddt().isEmpty() )
				ShareContent += getStartdtAndEnddt()+ "\n"; 
			if( !content.isEmpty() )
				ShareContent += content + "\n"; 
			ShareContent += getCpUrl(context) + "\n"; 
			return ShareContent; 
		}

		/**
		 * Uses the same POI-name prefix as getShareContent, without the trailing newline.
		 */
		public String getShareTitle()
		{
			String ShareTitle =  title;
			if ( getPoiDatas() !=null && getPoiDatas().size()>0 && getPoiDatas().get(0).name  !=  null )
				ShareTitle  =  "["+getPoiDatas().get(0).name+"] "+ title; 
			return ShareTitle;
		}

		/**
		 * Both dates must be non-empty, or the result is an empty string; both must also be
		 * non-null. Each date is converted separately, so if one cannot be parsed it appears raw
		 * next to the formatted other.
		 */
		public String getStartdtAndEnddt() 
		{ 
			return ( !startdt.isEmpty() && !enddt.isEmpty() ) ? replaceDateFormat(startdt) + " ~ " + replaceDateFormat(enddt) : "";
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
	      /**
	       * The write order must match CREATOR's read order exactly. Swapping two writes of the
	       * same type would silently swap those fields' values.
	       */
	      @Override
	      public void writeToParcel(Parcel dest, int flags) {
	         dest.writeInt(cpid);
	         dest.writeString(content);
	         dest.writeString(startdt);
	         dest.writeString(enddt);
	         dest.writeString(activedt);
	         dest.writeString(title);
	         dest.writeString(formember);
	         dest.writeInt(leftnum);
	         dest.writeString(note);
	         dest.writeString(intro);
	         dest.writeString(picurl);
	         dest.writeInt(gotcp);
	         dest.writeString(pois);
	         dest.writeString(cpurl);
	         dest.writeString(name);
	         dest.writeString(btn_msg);
	         dest.writeInt(btn_type);
	         dest.writeInt(price);
	         dest.writeString(price_msg);
	         dest.writeString(arturl);
	      }

	      /**
	       * Parameters follow the parcel slot order, which lets CREATOR pass its reads straight
	       * through.
	       */
	      public CPData(int cpid, String content, String startdt, String enddt,
	    		  String activedt, String title, String formember, int leftnum, String note,
	    		  String intro, String picurl, int gotcp, String pois, String cpurl
	    		  , String name , String btn_msg, int btn_type
	    		  , int price, String price_msg, String arturl) {
	         this.cpid = cpid;
	         this.content = content;
	         this.startdt = startdt;
	         this.enddt = enddt;
	         this.activedt = activedt;
	         this.title = title;
	         this.formember = formember;
	         this.leftnum = leftnum;
	         this.note = note;
	         this.intro = intro;
	         this.picurl = picurl;
	         this.gotcp = gotcp;
	         this.pois = pois;
	         this.cpurl = cpurl;
	         this.name = name;
	         this.btn_msg = btn_msg;
	         this.btn_type = btn_type;
	         this.price = price;
	         this.price_msg = price_msg;
	         this.arturl = arturl;
	      }
	      
	      /**
	       * Expects at least 20 strings in the parcel slot order. Indices 0, 7, 11, 16 and 17 must
	       * be decimal integers, or Integer.valueOf throws NumberFormatException. A shorter array
	       * throws ArrayIndexOutOfBoundsException.
	       */
	      public CPData(String[] data) {
	         this.cpid = Integer.valueOf(data[0]);
	         this.content = data[1];
	         this.startdt = data[2];
	         this.enddt = data[3];
	         this.activedt = data[4];
	         this.title = data[5];
	         this.formember = data[6];
	         this.leftnum = Integer.valueOf(data[7]);
	         this.note = data[8];
	         this.intro = data[9];
	         this.picurl = data[10];
	         this.gotcp = Integer.valueOf(data[11]);
	         this.pois = data[12];
	         this.cpurl = data[13];
	         this.name = data[14];
	         this.btn_msg = data[15];
	         this.btn_type = Integer.valueOf(data[16]) ;
	         this.price = Integer.valueOf(data[17]) ;
	         this.price_msg = data[18] ;
	         this.arturl = data[19] ;
	      }
	}
}
