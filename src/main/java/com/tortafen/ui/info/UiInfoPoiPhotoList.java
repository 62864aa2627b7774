/*
 * Shows a point of interest's photos as a grid of square thumbnails, four columns in portrait and
 * six in landscape. It starts with the list it was given and, when more than ten photos are
 * expected and a code is present, fetches the full list in the background and rebuilds the adapter
 * with the result. The grid always has the expected number of cells; cells without a loaded photo
 * keep a placeholder and ignore taps. Tapping a loaded thumbnail opens the photo viewer at that
 * position.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.POIPhotoResult.PhotoData;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.FetchPhotoInterface;
import com.tortafen.utility.WebImageLoader;
import com.tortafen.widget.FetchPhotoFromWebAsync;

import java.util.ArrayList;

public class UiInfoPoiPhotoList extends BaseActivity {

    GridView photoGrid;

    ArrayList<PhotoData> photos;
    String ubCode;

    FetchPhotoFromWebAsync photoLoadTask;

    int maxCount = 0;
    int itemSize = 50;

    /**
     * The extra keys must match the ones getBundle reads.
     */
    public static Intent createIntent(Activity activity, ArrayList<PhotoData> photos, String ubCode, int photoCount) {
        Intent intent = new Intent(activity, UiInfoPoiPhotoList.class);
        intent.putExtra("mPhotoDatas", photos);
        intent.putExtra("photo_max_count", photoCount);
        intent.putExtra("photo_ubcode", ubCode);
        return intent;
    }

    @Override
    public void findViews() {
        super.findViews();

        photoGrid = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void getBundle(Bundle savedInstanceState) {
        Object receivedObject = savedInstanceState.getParcelableArrayList("mPhotoDatas");
        photos = (ArrayList<PhotoData>) receivedObject;

        // The count sets how many cells the grid shows; -1 is used when the count is absent.
        maxCount = savedInstanceState.getInt("photo_max_count", -1);

        ubCode = savedInstanceState.getString("photo_ubcode", null);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only the column count follows the rotation here; the item size stays as computed by
            // the last showPhotos.
            photoGrid.setNumColumns(6);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            photoGrid.setNumColumns(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showPhotos(photos);
        loadPhotos();

        stopAppendCallingActivity();
    }

    @Override
    protected void onDestroy() {
        if (photoLoadTask != null) {
            // The fetch is cancelled with interruption allowed, and the reference is dropped so it
            // is not cancelled twice.
            photoLoadTask.cancel(true);
            photoLoadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void setListener() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_poi_photo_list;
    }

    @Override
    public String getPageViewName() {
        return "POI 所有照片";
    }

    // Fetches the full photo list when more photos exist than were passed in
    private void loadPhotos() {
        try {
            if (ubCode == null) {
                return;
            }

            // Ten or fewer expected photos are taken to be already present in the passed list, so
            // no fetch is made.
            if (maxCount > 10) {
                photoLoadTask = new FetchPhotoFromWebAsync(this, ubCode, maxCount, new FetchPhotoInterface() {
                    @Override
                    public void updateView(ArrayList<PhotoData> photoData) {
                        // The fetched list is copied before it is shown, then the whole adapter is
                        // replaced.
                        photos = new ArrayList<PhotoData>(photoData);
                        showPhotos(photos);
                    }
                });

                photoLoadTask.execute();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void showPhotos(ArrayList<PhotoData> photos) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            photoGrid.setNumColumns(6);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            photoGrid.setNumColumns(4);
        }

        computeItemSize();

        PhotoAdapter adapter = new PhotoAdapter(this, photos, ubCode, itemSize);
        photoGrid.setAdapter(adapter);
    }

    void computeItemSize() {
        DisplayMetrics metrics = UtilityApi.getDisplayMetrics(this);

        double offsetPercent = 0.1;
        int columns;

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 4;
        } else {
            columns = 6;
        }

        // Divides the screen width by the column count plus 0.1 to leave a margin: 1080 px in
        // portrait gives 1080 / 4.1 = 263 px, and 1920 px in landscape gives 1920 / 6.1 = 314 px.
        itemSize = (int) ((float) metrics.widthPixels / (columns + offsetPercent));
    }

    public class PhotoAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhotoData> photoList;
        private String ubCode;
        private int itemSize;

        public PhotoAdapter(Context c, ArrayList<PhotoData> photoList, String ubCode, int itemSize) {
            this.context = c;
            this.photoList = photoList;
            this.ubCode = ubCode;
            this.itemSize = itemSize;
        }

        public int getCount() {
            // Uses the expected total rather than the list size, so cells beyond the loaded photos
            // still appear as placeholders.
            return maxCount;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imgView = null;

            View view = prepareView(convertView);
            if (view == null) {
                imgView = new ImageView(context);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imgView = (ImageView) view;
            }

            // The placeholder is set on every bind, so a recycled view does not show an earlier
            // photo while the new one loads.
            imgView.setImageResource(R.drawable.photo_default);
            imgView.setVisibility(View.VISIBLE);

            imgView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (position >= photoList.size()) {
                        return;
                    }

                    openViewer(position);
                }
            });

            // A new loader is started each time a cell is bound; the placeholder remains for
            // positions beyond the list.
            if (position < photoList.size()) {
                String url = photoList.get(position).getImgUrlSmall();
                WebImageLoader task = new WebImageLoader(UiInfoPoiPhotoList.this, imgView, url);
                task.execute();
            }

            return imgView;
        }

        View prepareView(View convertView) {
            View view = convertView;

            if (view == null) {
                ImageView imgView = new ImageView(context);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                view = imgView;

                // The fixed square size is set only on newly created views; recycled views keep
                // theirs.
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }

            return view;
        }

        public void openViewer(int position) {
            int photoCount = photoList.size();
            // Hands the current list, its size and the tapped position to the viewer.
            Intent intent = UIPOIPhotoViewer.getIntent((Activity) context, photoList, ubCode, photoCount, position);
            context.startActivity(intent);
        }
    }
}
