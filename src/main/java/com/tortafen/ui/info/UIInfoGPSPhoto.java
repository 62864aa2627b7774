/*
 * Lists the JPG photos found under the DCIM folders that carry a usable GPS tag and opens the
 * location screen for a tapped photo. onCreate sizes the thumbnails, takes back any list kept
 * across a configuration change, and then either shows that list or starts loadTask. The
 * background scan fills photoFiles from inside a file-name filter, and onPostExecute hands the
 * list to the grid adapter. The ViewFlipper switches between loading, empty and content children
 * through setViewState. A tapped cell opens the detail screen only when its coordinate passes the
 * range check; otherwise a toast is shown.
 */
package com.tortafen.ui.info;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.Utility;
import com.tortafen.widget.DelayGridImageAdapter;

import com.tortafen.jni.GPSTagNtvEngine;
import com.tortafen.jni.PhotoAttribute;
import com.tortafen.model.KwPosition;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class UIInfoGPSPhoto extends BaseActivity {
    final String TAG = "UIInfoGPSPhoto";

    //widgets
    LinearLayout loadingLayout;
    ViewFlipper viewFlipper;
    GridView gridView;
    TextView hintText;

    //objects
    DelayGridImageAdapter adapter;
    /**
     * Shared between the background scan, which appends to it, and the UI thread, which shows it;
     * it can also be replaced by a list kept from an earlier instance.
     */
    ArrayList<File> photoFiles = new ArrayList<File>();

    /**
     * Default until computeThumbnailSize overwrites it in onCreate.
     */
    int thumbnailSize = 200;

    /**
     * Indices of the ViewFlipper children, so they must match the child order in the layout.
     */
    final int STATE_CONTENT = 0;
    final int STATE_EMPTY = 1;
    final int STATE_LOADING = 2;

    /**
     * The kept list is only used when the activity is being recreated (savedInstanceState is
     * non-null). If the kept object is not an ArrayList, the cast fails and is logged, and the
     * fresh empty list stays, so loadPhotos rescans.
     */
    private void restoreState(Bundle savedInstanceState){
        if(savedInstanceState != null){
            if(getLastCustomNonConfigurationInstance() != null){
                try{
                    photoFiles = (ArrayList<File>)getLastCustomNonConfigurationInstance();
                }catch (ClassCastException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A scan still in progress is stopped and not handed over, so the new activity rescans.
        if(loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(false);
            return null;
        }
        return photoFiles;
    }

    /**
     * A single instance held in a field, and an AsyncTask can be executed only once, so loadPhotos
     * must start it at most once per activity.
     */
    AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>(){

        @Override
        protected Void doInBackground(Void... params) {

            scanDcimDirectories();

            scanSecondaryStorage();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showPhotos(photoFiles);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setViewState(STATE_LOADING);
        }
    };


    private void loadPhotos(){

        // An empty list kept from before is treated like no list and causes a fresh scan.
        boolean needScan = (photoFiles == null || photoFiles.size() == 0);
        if(needScan)
            loadTask.execute();
        else
            showPhotos(photoFiles);
    }

    private void showPhotos(ArrayList<File> files){

        if(photoFiles!= null){

            setViewState(STATE_CONTENT);

            // The adapter is created on the first call and only refilled after that. The empty
            // view makes the grid fall back to hintText when it has no items.
            if(adapter == null){

                adapter = new DelayGridImageAdapter(this, files, R.drawable.photo_default);
                adapter.setDecodeSize(thumbnailSize);
                gridView.setAdapter(adapter);
                gridView.setEmptyView(hintText);

            }else{
                adapter.setData(files);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans the subfolders of the DCIM folder for JPG photos and adds them
     * to photoFiles.
     */
    void scanDcimDirectories(){
        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] folders = photoDir.listFiles();

        if(folders != null){
            for(File folder : folders){
                if(folder.isDirectory()){
                    // skip 'thumb' folders
                    boolean doNotContainThumb = !folder.getAbsolutePath().contains("thumb");
                    if(folder.exists() && doNotContainThumb){
                        scanDirectoryForPhotos(folder);
                    }
                }
            }
        }
    }


    void scanDirectoryForPhotos(final File file){
        if(file.isDirectory()){
            // The filter is used as a visitor: matching files are added to photoFiles inside
            // accept, and the array that listFiles returns is ignored.
            file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {

                    // Once the task is cancelled, each remaining entry is rejected at once, which
                    // ends the scan of this folder early.
                    if(loadTask.isCancelled())
                        return false;

                    final String JPG_EXT = ".JPG";
                    // The name is upper-cased before comparing, so "a.jpg" and "a.Jpg" pass, but
                    // ".jpeg" does not.
                    if(!filename.toUpperCase().endsWith(JPG_EXT))
                        return false;

                    String fullFileName = file.getAbsolutePath() + "/" + filename;

                    // Each candidate is read through the native engine, so a photo is kept only if
                    // it has a GPS tag with both coordinates present.
                    boolean isGoodPic = (getPhotoLocation(fullFileName) != null);
                    if(isGoodPic)
                        photoFiles.add(new File(fullFileName));

                    return isGoodPic;
                }});
        }
    }

    void scanSecondaryStorage(){
        // Reads the SECONDARY_STORAGE environment variable only on API 22 and below. Its DCIM
        // subfolders are filtered the same way as the primary DCIM.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            String secStorePath = System.getenv("SECONDARY_STORAGE");
            debugLog(TAG ,"secStorePath:" + secStorePath);
            if(secStorePath != null && new File(secStorePath).canRead()){
                File secStorePhotoDir = new File(secStorePath+"/"+Environment.DIRECTORY_DCIM);
                if(secStorePhotoDir.exists()){
                    File[] folders = secStorePhotoDir.listFiles();
                    if(folders != null){
                        for(File folder : folders){
                            if(folder.isDirectory()){
                                // skip 'thumb' folders
                                boolean doNotContainThumb = !folder.getAbsolutePath().contains("thumb");
                                if(folder.exists() && doNotContainThumb){
                                    scanDirectoryForPhotos(folder);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size must be set before loadPhotos, because showPhotos gives it to the adapter when
        // the adapter is created. restoreState must also come first, so that a kept list skips the
        // rescan.
        computeThumbnailSize();
        restoreState(savedInstanceState);
        setViewState(STATE_EMPTY);
        loadPhotos();
        stopAppendCallingActivity();

    }

    @Override
    public int getLayoutId() {
        return R.layout.info_gps_photo;
    }

    @Override
    public void findViews() {
        super.findViews();
        gridView = (GridView)findViewById(R.id.gridview);
        hintText = (TextView)findViewById(R.id.hintText);
        loadingLayout = (LinearLayout)findViewById(R.id.gps_photo_loading);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
    }

    @Override
    public void setListener() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The grid cell's tag is read as the full path of its photo.
                String photoFilePath = (String)view.getTag();
                boolean isInRange = isLocationInRange(photoFilePath);

                if(isInRange){
                    File file = new File(photoFilePath);
                    String photoFileName = file.getName();
                    Intent intent = UIInfoLocationOrGPSPhotoInfo.createDisplayIntent(UIInfoGPSPhoto.this, UIInfoLocationOrGPSPhotoInfo.class, photoFilePath, photoFileName);
                    startActivity(intent);
                }else{
                    showOutOfRangeMessage();
                }
            }

        });
    }

    @Override
    public String getPageViewName() {
        return getString(R.string.ga_page_view_gps_photo_list);
    }

    void computeThumbnailSize(){

        int widthPixels = UtilityApi.getDisplayMetrics(this).widthPixels;
        float displayAreaFactor = 3.1f;
        // For example, a 1080-pixel-wide screen gives (int)(1080 / 3.1) = 348 pixels per
        // thumbnail.
        thumbnailSize = (int) (widthPixels / displayAreaFactor);
    }

    public void setViewState(int state){
        viewFlipper.setDisplayedChild(state);
    }

    /** The photo's GPS tag, or null when it has none (361 marks a missing coordinate). */
    static PhotoAttribute getPhotoLocation(String path) {
        PhotoAttribute attribute = GPSTagNtvEngine.GetPhotoAttribute(path, true);
        if (attribute != null && attribute.GPS_TAG && attribute.lat != 361 && attribute.lon != 361)
            return attribute;
        return null;
    }

    static boolean isLocationInRange(String path) {
        PhotoAttribute attribute = getPhotoLocation(path);
        // Both the GPS-tag check and the position check must pass. A photo without a usable tag
        // counts as out of range.
        return attribute != null && CoordinateParser.isValidPosition(new KwPosition(attribute.lat, attribute.lon));
    }

    void showOutOfRangeMessage(){

        Utility.showToast(this, R.string.photo_gps_location_is_out_of_range);
    }


    @Override
    public void getBundle(Bundle savedState){

    }
}
