/*
 * Shows the CCTV cameras of one node as a series of live image streams with previous and next
 * buttons. An intent from createIntent or createIntentWithType carries the node id and a type.
 * onCreate starts a background fetch whose result is stored in cctvResult; its completion picks
 * the flipper child, resets cameraIndex to 0 and calls showCurrentCctv. showCurrentCctv clamps the
 * index, sets the arrow buttons and camera name, and hands the camera URL to loadImage, which
 * streams frames into cameraImage. The arrow buttons only move cameraIndex and repeat that step,
 * and do nothing until a result has arrived.
 */
package com.tortafen.ui.kmpt;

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
import com.tortafen.ui.BaseActivity;
import com.tortafen.model.webdata.request.KmptCctvByNode;
import com.tortafen.model.webdata.response.kmpt.KmptCctvInfoAndCctvUrlByNodeIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptCctvInfoAndCctvUrlByNodeIdResult.KmptCctvInfoResult;
import com.tortafen.utility.widget.CctvImageView;
import com.tortafen.web.CameraWebApi;

import util.CctvImageLoader;
import util.UiUtil;

public class UiKmptCameraViewer extends BaseActivity {


    /**
     * Type 0 makes the background fetch use getCctvByNode; restoreState reads the same two keys
     * back.
     */
    public static Intent createIntent(Context context, int nodeId) {
        Intent intent = new Intent(context, UiKmptCameraViewer.class);
        intent.putExtra("cameraViewerNodeId", nodeId);
        intent.putExtra("kmpt_type", 0);
        return intent;
    }

    /**
     * Any type other than 0 sends the fetch to getCctvByNodeForType.
     */
    public static Intent createIntentWithType(Context context, int nodeId, int type) {

        Intent intent = new Intent(context, UiKmptCameraViewer.class);
        intent.putExtra("cameraViewerNodeId", nodeId);
        intent.putExtra("kmpt_type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch reads nodeId and kmptType when its background step runs, and its completion
        // uses the views bound in initViews.
        loadCctvInfo();
        finishSetup();
    }


    private void loadCctvInfo() {
        new AsyncTask<Object, Object, KmptCctvInfoAndCctvUrlByNodeIdResult>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected KmptCctvInfoAndCctvUrlByNodeIdResult doInBackground(Object... params) {


                KmptCctvByNode request = new KmptCctvByNode(nodeId);
                KmptCctvInfoAndCctvUrlByNodeIdResult result;

                // Both branches send the same request for nodeId; only the query variant differs.
                if (kmptType == 0) {
                    result = CameraWebApi.KmptWebApi.getCctvByNode(getApplicationContext(), request);
                } else {
                    result = CameraWebApi.KmptWebApi.getCctvByNodeForType(getApplicationContext(), request);
                }

                // Stored on the field as well as returned, so the navigation buttons and
                // showCurrentCctv can reach it; a null result leaves cctvResult null and the
                // buttons inert.
                cctvResult = result;
                return result;
            }

            @Override
            protected void onPostExecute(KmptCctvInfoAndCctvUrlByNodeIdResult result) {
                super.onPostExecute(result);

                // With a null result, child 1 is shown, but showCurrentCctv then toasts the
                // failure and finishes the activity.
                if (result == null) viewFlipper.setDisplayedChild(1);
                else viewFlipper.setDisplayedChild(0);

                // Every new result starts from the first camera.
                cameraIndex = 0;

                showCurrentCctv();
            }
        }.execute();
    }

    private void loadImage(String url) {
        cameraImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Frames arrive through the callback below, with the loading drawable as the placeholder.
        cameraImage.startStream(getOwner(), url, R.drawable.cctv_loading,
                new CctvImageLoader.CctvImageCallback() {
                    @Override
                    public void onLoaded(final Bitmap image) {

                        // A null frame is ignored, so the last good image or the placeholder stays
                        // on screen.
                        if (image == null) return;

                        // The callback may arrive off the main thread, so the bitmap is set
                        // through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    cameraImage.setImageBitmap(image);
                                } catch (OutOfMemoryError e) {
                                    // An OutOfMemoryError from a large frame is printed and
                                    // swallowed, so the previous image stays and the activity does
                                    // not crash.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The same timeout message is shown whether or not networkDisconnected is set.
                    @Override
                    public void onFailed(boolean networkDisconnected) {
                        showTimeoutMessage();
                    }

                    void showTimeoutMessage() {
                        // No message once the activity is finishing, since a failure can arrive
                        // after the user has left.
                        if (isFinishing()) return;

                        String message = getString(R.string.db_connectioin_mabye_socket_timeout_please_retry);
                        showMessage(message);
                    }

                    // Text messages from the stream are ignored.
                    @Override
                    public void onMessage(String downloadedMessage) {

                    }
                });
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState == null) return;

        // Both values fall back to 0 when absent, so a missing type selects the plain query.
        nodeId = savedInstanceState.getInt("cameraViewerNodeId");
        kmptType = savedInstanceState.getInt("kmpt_type", 0);
    }

    @Override
    public void initViews() {
        super.initViews();

        cameraImage = (CctvImageView) findViewById(R.id.cctv_image);
        leftButton = (ImageView) findViewById(R.id.btnLeft);
        rightButton = (ImageView) findViewById(R.id.btnRight);
        cameraNameView = (TextView) findViewById(R.id.txtCameraName);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }

    @Override
    public void setListeners() {

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }


    void showPrevious() {
        // Before the fetch completes there is nothing to move through, so taps are ignored.
        if (cctvResult == null) return;

        cameraIndex--;
        showCurrentCctv();
    }

    void showNext() {
        if (cctvResult == null) return;

        cameraIndex++;
        showCurrentCctv();
    }

    void showCurrentCctv() {
        // A missing result or an empty camera list is treated as a failed request: a toast is
        // shown and the viewer closes.
        if (cctvResult == null || cctvResult.getCctvList() == null || cctvResult.getCctvList().isEmpty()) {
            UiUtil.showToastText(this, getString(R.string.web_request_fail));
            finish();

            return;
        }

        int totalCount = cctvResult.getCctvList().size();
        int lastIndex = totalCount - 1;

        // Both arrows are re-enabled and then disabled at the ends, using the index before
        // clamping. With 3 cameras lastIndex is 2: index 0 disables left, index 2 disables right,
        // and index 1 leaves both on. With 1 camera both are off.
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);

        if (cameraIndex == 0) {
            leftButton.setEnabled(false);
        }

        if (cameraIndex == lastIndex) {
            rightButton.setEnabled(false);
        }

        // Clamping keeps get() in range: an index below 0 becomes 0, and one at or above
        // totalCount becomes lastIndex.
        if (cameraIndex <= 0) {
            cameraIndex = 0;
        } else if (cameraIndex >= totalCount) {
            cameraIndex = lastIndex;
        }

        // List entries are cast to KmptCctvInfoResult; each selection restarts the stream with
        // that camera's URL.
        KmptCctvInfoResult info = (KmptCctvInfoResult) cctvResult.getCctvList().get(cameraIndex);

        String cameraName = info.getCameraName();

        cameraNameView.setText(cameraName);

        loadImage(info.getUrl());

    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_kmpt_camera_viewer;
    }

    /**
     * Position in cctvResult's camera list, reset to 0 for each result and kept in range by
     * showCurrentCctv.
     */
    int cameraIndex;

    int nodeId;
    /**
     * 0 selects getCctvByNode; other values select getCctvByNodeForType.
     */
    int kmptType = 0;

    KmptCctvInfoAndCctvUrlByNodeIdResult cctvResult;


    ImageView leftButton, rightButton;
    ViewFlipper viewFlipper;
    TextView cameraNameView;

    CctvImageView cameraImage;
}
