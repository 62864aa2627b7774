/*
 * Displays POI photos in a ViewPager, with a title of the form "(position/total)". One getIntent
 * builder passes only a code, an index, a count and a trip flag. The other passes an already
 * loaded parcelable photo list. onCreate first shows any list it was given, then starts an
 * asynchronous fetch when a code is present and either more than 10 photos are expected or the
 * viewer came from a trip. The fetched list replaces the adapter's data. PhotoPagerAdapter builds
 * one page per photo, loads the large image in the background, and on tap toggles the page
 * overlays and the action bar.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.POIPhotoResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.FetchPhotoInterface;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.widget.FetchPhotoFromWebAsync;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UIPOIPhotoViewer extends BaseActivity {

    ViewPager viewPager;
    PhotoPagerAdapter viewPageAdapter;
    ArrayList<POIPhotoResult.PhotoData> photos;
    int photoIndex = 0;
    int maxCount = 0;
    String photoUbCode;
    FetchPhotoFromWebAsync loadTask;
    boolean fromTrip = false;

    /**
     * No photo list is passed here, so photos start null and the pager stays empty until
     * loadPhotos delivers data.
     */
    public static Intent getIntent(Activity from, String ubCode, int iIndex, int maxSize, boolean trip) {
        Intent i = new Intent(from, UIPOIPhotoViewer.class);
        i.putExtra("photo_ubcode", ubCode);
        i.putExtra("photo_index", iIndex);
        i.putExtra("photo_max_count", maxSize);
        i.putExtra("photo_from_trip", trip);
        return i;
    }

    /**
     * "photo_from_trip" is not set by this builder, so fromTrip reads as false and the title uses
     * allCount as its total.
     */
    public static Intent getIntent(
            Activity from,
            ArrayList<POIPhotoResult.PhotoData> sharedPhotos,
            String fallbackUbCode,
            int allCount,
            int selectIndex) {

        Intent i = new Intent(from, UIPOIPhotoViewer.class);
        i.putExtra("mPhotoDatas", sharedPhotos);
        i.putExtra("photo_index", selectIndex);
        i.putExtra("photo_max_count", allCount);
        i.putExtra("photo_ubcode", fallbackUbCode);
        return i;
    }

    /**
     * For example, maxCount 25 from the list builder fetches all 25 in the background, while
     * maxCount 8 keeps only the passed list. The callback copies the list and calls showPhotos,
     * which reuses the adapter. Each fetch is run on a newly created cached thread pool.
     */
    private void loadPhotos() {
        if (photoUbCode == null)
            return;

        if (maxCount > 10 || fromTrip) {
            loadTask = new FetchPhotoFromWebAsync(this, photoUbCode, maxCount, new FetchPhotoInterface() {
                @Override
                public void updateView(ArrayList<POIPhotoResult.PhotoData> datas) {
                    // clone a copy of data.
                    photos = new ArrayList<POIPhotoResult.PhotoData>(datas);
                    showPhotos(photos);
                }
            });
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        viewPager = (ViewPager) findViewById(com.tortafen.R.id.view_pager);
    }

    @Override
    public void getBundle(Bundle data) {
        // Each key falls back to a default when absent: a null list (first builder), -1 for the
        // index and count, and a null code, which makes loadPhotos do nothing.
        photos = data.getParcelableArrayList("mPhotoDatas");
        photoIndex = data.getInt("photo_index", -1);
        maxCount = data.getInt("photo_max_count", -1);
        photoUbCode = data.getString("photo_ubcode", null);
        fromTrip = data.getBoolean("photo_from_trip", false);
    }

    @Override
    public void setListener() {
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            updateTitle(arg0);
        }
    };


    @Override
    public String getPageViewName() {
        return getString(com.tortafen.R.string.ga_page_view_photo_viewer);
    }

    /**
     * A photoIndex of -1 leaves the pager on its first item. This runs only when the adapter is
     * first created, so a later fetch does not move the user.
     */
    void setInitialPage() {
        if (photoIndex != -1) {
            viewPager.setCurrentItem(photoIndex);
        }
    }

    void showPhotos(ArrayList<POIPhotoResult.PhotoData> datas) {
        if (datas == null)
            return;

        photos = datas;

        // The first non-null list creates the adapter and jumps to the requested photo. Later
        // lists, such as the fetch result, only swap the adapter's data and refresh it.
        if (viewPageAdapter == null) {
            viewPageAdapter = new PhotoPagerAdapter(this, photos);
            viewPager.setAdapter(viewPageAdapter);
            setInitialPage();
        } else {
            viewPageAdapter.setPhotos(photos);
            viewPageAdapter.notifyDataSetChanged();
        }

        // Builds the title from the pager's current item. Swipes update it later through
        // pageChangeListener.
        updateTitle(viewPager.getCurrentItem());
    }

    /**
     * In trip mode the total is the number of loaded photos. Otherwise it is maxCount, which can
     * exceed what is loaded. For example, position 0 with maxCount 25 gives " (1/25)" after the
     * base title.
     */
    void updateTitle(int arg0) {

        int available = -1;

        if (photos != null) {
            available = photos.size();
        } else {
            available = 0;
        }
        String baseTitle = getString(com.tortafen.R.string.ui_name_info_photo_viewer);

        if (fromTrip) {
            baseTitle += " (" + (arg0 + 1) + "/" + available + ")";
        } else {
            baseTitle += " (" + (arg0 + 1) + "/" + maxCount + ")";
        }

        setTitle(baseTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPhotos returns at once for a null list, so a viewer opened without a list shows
        // nothing until the fetch completes.
        showPhotos(photos);
        loadPhotos();
        stopAppendCallingActivity();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        Context context;
        ArrayList<POIPhotoResult.PhotoData> photos = null;

        public PhotoPagerAdapter(Context context, ArrayList<POIPhotoResult.PhotoData> photos) {
            this.context = context;
            setPhotos(photos);
        }

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
            ViewPager v = (ViewPager) viewPager;
            v.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            if (photos != null)
                return photos.size();
            return 0;
        }


        @Override
        public Object instantiateItem(ViewGroup viewPager, int position) {
            // The page is inflated with no parent and added to the pager at the end. The returned
            // layout doubles as the page key checked in isViewFromObject.
            RelativeLayout pagerLayout = (RelativeLayout) UtilityApi.getInflater(context).inflate(com.tortafen.R.layout.pager_photo_info, null);
            final RelativeLayout timeLayout = (RelativeLayout) pagerLayout.findViewById(com.tortafen.R.id.info_review_suggest_time);

            // A null entry still adds an empty page, so the pager's count and positions stay
            // aligned with the list.
            POIPhotoResult.PhotoData photoData = photos.get(position);

            if (photoData != null) {
                final TextView dateText = (TextView) pagerLayout.findViewById(com.tortafen.R.id.info_viewer_date);
                final TextView userText = (TextView) pagerLayout.findViewById(com.tortafen.R.id.info_viewer_user);
                TextView titleText = (TextView) pagerLayout.findViewById(com.tortafen.R.id.info_viewer_title);
                TextView descText = (TextView) pagerLayout.findViewById(com.tortafen.R.id.info_viewer_description);
                ImageView photoImage = (ImageView) pagerLayout.findViewById(com.tortafen.R.id.info_viewer_photo);
                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap flips the overlay between VISIBLE and INVISIBLE, shows or hides
                        // date and user with GONE/VISIBLE, and does the same to the action bar.
                        // Any other visibility state matches no case and does nothing.
                        int vis = timeLayout.getVisibility();
                        ActionBar ab = getActionBar();
                        switch (vis) {
                            case View.VISIBLE:
                                timeLayout.setVisibility(View.INVISIBLE);
                                dateText.setVisibility(View.GONE);
                                userText.setVisibility(View.GONE);
                                ab.hide();
                                break;
                            case View.INVISIBLE:
                                timeLayout.setVisibility(View.VISIBLE);
                                dateText.setVisibility(View.VISIBLE);
                                userText.setVisibility(View.VISIBLE);
                                ab.show();
                                break;
                        }
                    }
                });

                String photoUrl = photoData.getImgUrlLarge();
                // Each instantiated page starts its own background load of the large image into
                // photoImage.
                WebImageLoader task = new WebImageLoader(UIPOIPhotoViewer.this, photoImage, photoUrl);
                task.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);

                dateText.setText(photoData.getTime());
                userText.setText(photoData.getUserName());

                // A non-empty remark fills both the title and the description with the same text.
                // Otherwise both views are removed from the layout.
                if (photoData.getRemarks() != null && !photoData.getRemarks().equals("")) {
                    titleText.setVisibility(View.VISIBLE);
                    descText.setVisibility(View.VISIBLE);
                    titleText.setText(photoData.getRemarks());
                    descText.setText(photoData.getRemarks());
                } else {
                    titleText.setVisibility(View.GONE);
                    descText.setVisibility(View.GONE);
                }
            }

            ((ViewPager) viewPager).addView(pagerLayout, 0);

            return pagerLayout;
        }

        @Override
        public boolean isViewFromObject(View viewPager, Object object) {
            return viewPager == (RelativeLayout) object;
        }

        public void setPhotos(ArrayList<POIPhotoResult.PhotoData> photos) {
            this.photos = photos;
        }
    }

    @Override
    public int getLayoutId() {
        return com.tortafen.R.layout.info_poi_photo_viewer;
    }
}
