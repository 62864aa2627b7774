/*
 * Opens the POI page for a place and checks what it shows from the rich-content reply that
 * AppServerStandIn is loaded with. Each test starts the server, builds the page through openPage,
 * and then waits in one of two ways: waitForText polls until a view gets text, and waitForFetch
 * queues behind the page's background fetch. tearDown stops mServer, so every test must have
 * started one. The offline and review tests open the page more than once to see what the page
 * keeps from an earlier online fetch.
 */
package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.standin.AppServerStandIn;
import com.tortafen.ui.info.BaseNaviActivity;
import com.tortafen.ui.info.UIInfoPOIInfo;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The POI page shows the details the server gives for the place. */
@RunWith(RobolectricTestRunner.class)
public class POIDetailPageTest {
	/**
	 * Set by each test, either directly or through serveDetails; only the last server started is
	 * stopped in tearDown.
	 */
	AppServerStandIn mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void poiPageShowsTheServersDetails() throws Exception {
		serveDetails("09:00-22:00", "Observation deck on the 89th floor");
		UIInfoPOIInfo page = openPage("台北101");
		TextView intro = (TextView) page.findViewById(R.id.detail_intro);
		waitForText(intro);
		assertEquals("Observation deck on the 89th floor", intro.getText().toString());
		// The detail panel is expected to be shown once the details have arrived.
		assertEquals(View.VISIBLE, page.findViewById(R.id.poi_detail).getVisibility());
		assertEquals("09:00-22:00", ((TextView) page.findViewById(R.id.detail_time)).getText().toString());
	}

	@Test
	public void parkingPageShowsTheParkingNote() throws Exception {
		mServer = AppServerStandIn.start();
		// The reply adds note and parktype to the usual detail fields, and the page is expected to
		// fill the parking note from "note".
		mServer.putData("GetPOIRichContnet_V2", null, "[{\"GetPOIDetail\":{\"output_code\":1,\"output_data\":[{"
				+ "\"time\":\"24h\",\"resttime\":\"\",\"credit_card_info\":\"\",\"url\":\"\",\"intro\":\"\","
				+ "\"shuttleBus_guide\":\"\",\"drive_guide\":\"\",\"traffic_guide\":\"\",\"url_localking\":\"\",\"equipment\":[],"
				+ "\"note\":\"Free after 22:00\",\"parktype\":\"Indoor\"}]}}]");
		TextView note = (TextView) openPage("市府停車場").findViewById(R.id.detail_parking_note);
		waitForText(note);
		assertEquals("Free after 22:00", note.getText().toString());
	}

	@Test
	public void poiPageKeepsTheDetailsSeenOnlineWhileOffline() throws Exception {
		serveDetails("09:00-22:00", "Observation deck on the 89th floor");
		// The first, online open is what fills whatever the page keeps for later opens.
		waitForText((TextView) openPage("台北101").findViewById(R.id.detail_intro));

		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the following opens cannot reach the server.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openPage("台北101");
		// The offline fetch is let run to its end before the third page is opened.
		waitForFetch();

		UIInfoPOIInfo again = openPage("台北101");
		assertEquals(View.VISIBLE, again.findViewById(R.id.poi_detail).getVisibility());
		// The intro from the earlier online reply is expected to be shown with no network.
		assertEquals("Observation deck on the 89th floor", ((TextView) again.findViewById(R.id.detail_intro)).getText().toString());
	}

	@Test
	public void reviewButtonDoesNothingWhenTheNetworkResultAfterCachedReviewsHasNone() throws Exception {
		mServer = AppServerStandIn.start();
		mServer.putData("GetPOIRichContnet_V2", null, "[{\"GetReviews\":{\"output_code\":1,\"output_data\":[{\"max\":1,"
				+ "\"reviews_datas\":[{\"name\":\"Amy\",\"photo\":\"\",\"rating1\":\"4\",\"rating2\":\"4\",\"rating3\":\"5\","
				+ "\"rating4\":\"3\",\"time\":\"2024-05-01\",\"content\":\"Great view\"}]}]}}]");
		openPage("台北101");
		waitForFetch();
		// Stopped here because serveDetails starts a fresh server and replaces mServer, which
		// leaves tearDown only the second one to stop.
		mServer.stop();

		serveDetails("09:00-22:00", "Observation deck on the 89th floor");
		UIInfoPOIInfo again = openPage("台北101");
		TextView reviewButton = (TextView) again.findViewById(R.id.btn_review);
		// Read before any wait, so the count of one review comes from the earlier page's reply,
		// not from the new one.
		assertEquals("評論 1則", reviewButton.getText().toString());
		TextView intro = (TextView) again.findViewById(R.id.detail_intro);
		waitForText(intro);
		assertEquals("Observation deck on the 89th floor", intro.getText().toString());
		assertEquals(View.VISIBLE, reviewButton.getVisibility());
		reviewButton.performClick();
		// The new reply has no reviews, so a click is expected to start nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void photoButtonShowsTheCountWhenTheServerGivesNoPhotoList() throws Exception {
		mServer = AppServerStandIn.start();
		// The reply gives a "max" of 3 but no photo list, and the button is still expected to show
		// the count.
		mServer.putData("GetPOIRichContnet_V2", null, "[{\"GetPhotos\":{\"output_code\":1,\"output_data\":[{\"max\":3}]}}]");
		UIInfoPOIInfo page = openPage("台北101");
		waitForFetch();
		assertEquals("照片 3張", ((TextView) page.findViewById(R.id.btn_pic)).getText().toString());
	}

	@Test
	public void placeWithPhotosShowsTheirThumbnails() throws Exception {
		mServer = AppServerStandIn.start();
		// One small-image link, pointing at the same server, so the page can load the thumbnail.
		mServer.putData("GetPOIRichContnet_V2", null, "[{\"GetPhotos\":{\"output_code\":1,\"output_data\":[{\"max\":1,\"photo_datas\":[{"
				+ "\"img_url_s\":\"" + mServer.getUrl() + "/s.jpg\",\"img_url_l\":\"\",\"remarks\":\"\",\"username\":\"Amy\",\"time\":\"2024-05-01\"}]}]}}]");
		UIInfoPOIInfo page = openPage("台北101");
		waitForFetch();
		// The first child of the picture group holds the thumbnail slots; with one photo, only the
		// first slot shows.
		ViewGroup thumbnails = (ViewGroup) ((ViewGroup) page.findViewById(R.id.more_picture_group)).getChildAt(0);
		assertEquals(View.VISIBLE, thumbnails.getChildAt(0).getVisibility());
		assertEquals(View.GONE, thumbnails.getChildAt(1).getVisibility());
	}

	/** Starts the app servers' stand-in with a place's details. */
	private void serveDetails(String time, String intro) throws Exception {
		mServer = AppServerStandIn.start();
		mServer.putData("GetPOIRichContnet_V2", null, "[{\"GetPOIDetail\":{\"output_code\":1,\"output_data\":[{"
				+ "\"time\":\"" + time + "\",\"resttime\":\"\",\"credit_card_info\":\"\",\"url\":\"\","
				+ "\"intro\":\"" + intro + "\",\"shuttleBus_guide\":\"\",\"drive_guide\":\"\","
				+ "\"traffic_guide\":\"\",\"url_localking\":\"\",\"equipment\":[]}]}}]");
	}

	/** Opens the POI page of a place in the keyword database, as a search result does. */
	private static UIInfoPOIInfo openPage(String name) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		NDB_RESULT place = new NDB_RESULT();
		place.name1 = name;
		// The place carries only a name plus these two index fields, enough for the intent built
		// below.
		place.db_type = 7;
		place.body_idx = 1;
		Intent intent = BaseNaviActivity.IntentAgent.getIntentByResultAndType(caller, UIInfoPOIInfo.class, place);
		return Robolectric.buildActivity(UIInfoPOIInfo.class, intent).setup().get();
	}

	/** Waits for the page's fetch, which runs on the serial background executor, and for what it posts back to the main looper. */
	private static void waitForFetch() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
		// every task queued before it, the page's fetch included.
		CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(10, TimeUnit.SECONDS));
		// Delivers what the finished fetch posted back to the main thread, so its results are in
		// the views.
		ShadowLooper.idleMainLooper();
	}

	/** Waits up to 10 s for the server's details to fill the view. */
	private static void waitForText(TextView view) throws InterruptedException {
		// Up to 100 checks at 100 ms, about 10 s; there is no assertion here, so on timeout the
		// caller's own check reports the empty view.
		for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}
}
