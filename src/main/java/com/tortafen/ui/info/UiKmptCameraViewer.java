/*
 * Shows live CCTV for one camera node. It fetches the node's camera list in the background, and
 * the left and right buttons then step through that list. Each step runs updateCameraView, which
 * clamps the index, sets the button states and the camera name, and asks loadCameraUrl for the
 * chosen camera's stream address. showImage hands that address to the CCTV view, whose decoder
 * callback pushes each frame to the screen. cctvInfo and cameraIndex are shared by all these
 * steps, and stepping does nothing until the camera list has arrived.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.R;
import com.tortafen.model.json.TmcRoadKmptCameraId;
import com.tortafen.model.webdata.request.KmptCctvByNode;
import com.tortafen.model.webdata.response.kmpt.GetKmptCameraResult;
import com.tortafen.model.webdata.response.kmpt.KmptCctvInfoByNodeIdResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.widget.CctvImageView;
import com.tortafen.web.WebAgent;

import com.tortafen.utility.MJPGDecoder;

public class UiKmptCameraViewer extends BaseActivity {


    CctvImageView cctvImageView;
    ImageView leftButton, rightButton;
    ViewFlipper cameraFlipper;
    TextView cameraNameView;
    /**
     * Node to query, read from the intent extras; it stays 0 when the intent carried no extras.
     */
    int cameraNodeId;
    /**
     * Null until the node lookup succeeds; the step and update methods return early while it is
     * null.
     */
    KmptCctvInfoByNodeIdResult cctvInfo;
    /**
     * Position in cctvInfo's camera list; it is reset to 0 on each list load and clamped into
     * range by updateCameraView.
     */
    int cameraIndex;
    /**
     * Id of the newest camera URL request; replies for any other id are dropped, so a slow reply
     * can't overwrite a newer choice.
     */
    private int requestedCameraId;

    private void loadCameraInfo() {
        new AsyncTask<Object, Object, KmptCctvInfoByNodeIdResult>(){

            @Override
            protected KmptCctvInfoByNodeIdResult doInBackground(Object... params) {
                KmptCctvByNode cctvByNode = new KmptCctvByNode(cameraNodeId);
                return WebAgent.Kmpt.getCctvByNodeId(getApplicationContext(), cctvByNode);
            }

            @Override
            protected void onPostExecute(KmptCctvInfoByNodeIdResult result) {
                super.onPostExecute(result);
                cctvInfo = result;
                // A failed lookup shows flipper page 1 instead of camera page 0; the update call
                // below then returns at once because cctvInfo is null.
                if (result == null)
                    cameraFlipper.setDisplayedChild(1);
                else
                    cameraFlipper.setDisplayedChild(0);

                cameraIndex = 0;
                updateCameraView();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }

    public static Intent createIntent(Context context, int cameraNodeId) {
        Intent intent = new Intent(context, UiKmptCameraViewer.class);
        intent.putExtra("cameraViewerNodeId", cameraNodeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCameraInfo();
        stopAppendCallingActivity();
    }

    @Override
    public void findViews() {
        super.findViews();

        cctvImageView = (CctvImageView) findViewById(R.id.cctv_image);


        leftButton = (ImageView) findViewById(R.id.btnLeft);
        rightButton = (ImageView) findViewById(R.id.btnRight);
        cameraNameView = (TextView) findViewById(R.id.txtCameraName);
        cameraFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }

    @Override
    public void getBundle(Bundle extras) {
        if (extras == null)
            return;

        cameraNodeId = extras.getInt("cameraViewerNodeId");
    }


    @Override
    public void setListener() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousCamera();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextCamera();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_camera_viewer;
    }

    /**
     * Records cameraId as the latest request before fetching. Example: tapping next twice requests
     * ids 5 and then 7; if the reply for 5 arrives last, 5 != 7 and it is ignored.
     */
    void loadCameraUrl(final int cameraId) {
        requestedCameraId = cameraId;
        new AsyncTask<Object, Object, GetKmptCameraResult>() {
            @Override
            protected GetKmptCameraResult doInBackground(Object... params) {
                TmcRoadKmptCameraId request = new TmcRoadKmptCameraId(cameraId);
                return WebAgent.Kmpt.getCameraInfoById(getApplicationContext(), request);
            }

            @Override
            protected void onPostExecute(GetKmptCameraResult result) {
                super.onPostExecute(result);
                if (result == null || cameraId != requestedCameraId)
                    return;

                showImage(result.getUrl());
            }
        }.execute();
    }


    /**
     * Moving past either end of the list is undone by the clamp in updateCameraView.
     */
    void showPreviousCamera() {
        if (cctvInfo == null)
            return;

        cameraIndex--;
        updateCameraView();
    }

    void showNextCamera() {
        if (cctvInfo == null)
            return;

        cameraIndex++;
        updateCameraView();
    }

    /**
     * With three cameras the last index is 2, so index 0 disables left and index 2 disables right;
     * a single-camera list disables both buttons.
     */
    void updateCameraView() {

        if (cctvInfo == null)
            return;

        if (cctvInfo.getCctvList() == null)
            return;

        final int listSize = cctvInfo.getCctvList().size();
        if (listSize == 0)
            return;
        final int lastIndex = listSize - 1;

        // Both buttons are re-enabled first, so a button disabled at one end works again after
        // moving away from it.
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);

        if (cameraIndex == 0)
            leftButton.setEnabled(false);

        if (cameraIndex == lastIndex)
            rightButton.setEnabled(false);

        // Out-of-range values are pulled back to the nearest end; in a list of three, -1 becomes 0
        // and 3 becomes 2.
        if (cameraIndex <= 0)
            cameraIndex = 0;
        else if (cameraIndex >= listSize)
            cameraIndex = lastIndex;

        KmptCctvInfoByNodeIdResult.KmptCctvInfoResult cctvInfoResult =
                cctvInfo.getCctvList().get(cameraIndex);
        String cameraName = cctvInfoResult.getCameraName();
        int cameraId = cctvInfoResult.getCameraId();

        cameraNameView.setText(cameraName);
        loadCameraUrl(cameraId);

    }

    /**
     * The loading drawable shows until frames arrive; only per-frame updates are handled, and the
     * first-frame and URL-error callbacks do nothing.
     */
    void showImage(String url) {
        cctvImageView.showCctvAndShowView(url, R.drawable.cctv_loading, new MJPGDecoder.MjpegDecoderCallBack() {
            @Override
            public void onFirstFrame(String url) {

            }

            @Override
            public void onEachFrame(final Bitmap bitmap) {
                // Null frames are skipped, so the last good frame stays on screen.
                if (bitmap == null)
                    return;
                // View updates must happen on the UI thread, whichever thread the decoder calls
                // from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An out-of-memory error on one frame is caught so it doesn't propagate;
                        // that frame is skipped and a garbage collection is requested.
                        try {
                            cctvImageView.setImageBitmap(bitmap);
                        }  catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            System.gc();
                        }
                    }
                });
            }

            @Override
            public void onUrlError(boolean bUrlNotFound) {

            }
        });
    }
}
