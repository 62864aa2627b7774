/*
 * Shows one film's showtimes in a list under a title and lets the user open a detail scene for
 * that film. Callers set the title, the schedule, the Movie and its ID before entry, and onEnter
 * turns the schedule into list rows. getMovieSchedule builds such a schedule array from a
 * '|'-separated string. The Info button prepares the UIFilmIntro controller and then hands three
 * runnables to the internet-connecting scene. One runnable fetches a description and a poster by
 * movie ID, one passes the results on and switches scenes, and one hides the connecting scene.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.Movie;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class UIFilmProgram extends UIControl {

    private CompositeButton mBtnHome;
    private CompositeButton mBtnBack;
    private CompositeButton mBtnInfo;
    private TextView mTitle;
    private ListBox mListTheater;
    /**
     * Must be non-null when the scene is entered, because updateMovieList iterates over it.
     */
    private String[] mMovieSchedule;
    private ArrayList<ListItem> mArraySchedule;
    private String strTitleName;

    /**
     * Supplies the second name and the company type to the intro scene, so it must be set before
     * Info is pressed.
     */
    private Movie mMovie;

    // Web Service Result.
    private Bitmap mMoviePoster;
    private String mWsStringResult1;
    /**
     * Status of the description call as returned by syncStart. The follow-up runnable branches on
     * the values 1, 2 and 0.
     */
    private int mbWsResult1;
    /**
     * Status of the poster call. The bitmap is decoded and passed on only when this is 1.
     */
    private int mbWsResult2;


    private String UKCode = null;

    private int MovieID = 0;

    //====================================================
    // CallBack Methods
    //====================================================
    private View.OnClickListener onBtnHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            SceneManager.setUIView(R.layout.home);
        }
    };

    private View.OnClickListener onBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();
            returnToPrevious();
        }
    };


    private View.OnClickListener onBtnInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviKingService.beepValneVelHome();

            final UIFilmIntro control = (UIFilmIntro) SceneManager
                    .getController(R.layout.info_film_intro);


            // The name comes from the title label, not from mMovie, so the intro shows whatever
            // title this scene displays.
            control.setMovieID(MovieID);
            control.setMovieName(mTitle.getText().toString());
            control.setMovieEngName(mMovie.engName);
            control.setCompanyType(mMovie.source);


            final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager
                    .getController(R.layout.weblocation_internet_connecting);

            Runnable Exec = new Runnable() {
                @Override
                public void run() {

                    // One client runs both commands in turn. The poster request is made whatever
                    // status the description request returned.
                    GeoBotWSClient client = new GeoBotWSClient();

                    // Movie description
                    WebServiceCommand cmd = new WebServiceCommand(39);
                    cmd.setMovieID(MovieID);

                    client.setCommand(cmd);
                    mbWsResult1 = client.syncStart();

                    if (mbWsResult1 == 1) {
                        mWsStringResult1 = cmd.getRespString();
                    }

                    // Movie poster, delivered as Base64 text
                    WebServiceCommand cmd1 = new WebServiceCommand(40);
                    cmd1.setMovieID(MovieID);
                    client.setCommand(cmd1);
                    mbWsResult2 = client.syncStart();

                    if (mbWsResult2 == 1) {
                        byte[] bytes = cmd1.getRespImage();

                        // The response bytes hold Base64 text, so they are turned into a String
                        // and decoded before BitmapFactory builds the bitmap.
                        byte[] imgData = Base64.decode(new String(bytes));
                        mMoviePoster = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

                    }

                }
            };

            Runnable postExec = new Runnable() {
                @Override
                public void run() {

                    // Reads the fields that Exec filled, so it depends on Exec having finished.
                    // Status 1 passes the description, plus the poster when its own status is 1.
                    // Status 2 passes only the status, which makes the intro show its no-info
                    // panel. Status 0 shows the failure message, and any other value does nothing.
                    if (mbWsResult1 == 1) {

                        control.setMovieDescription(mWsStringResult1);
                        control.setMovieInfoResult(mbWsResult1);

                        if (mbWsResult2 == 1) {
                            control.setMoviePosterResult(mbWsResult2);
                            control.setMoviePoster(mMoviePoster);
                        }

                        SceneManager.setUIView(R.layout.info_film_intro);

                    }// mbWsResult1 == 1
                    else if (mbWsResult1 == 2) {
                        control.setMovieInfoResult(mbWsResult1);
                        SceneManager.setUIView(R.layout.info_film_intro);
                    }
                    else if (mbWsResult1 == 0) {
                        webConn.showConnFailedMsg();
                    }

                }
            };

            // Hides the connecting scene and leaves the intro controller untouched.
            Runnable cancel = new Runnable() {
                @Override
                public void run() {
                    webConn.hide();
                }
            };

            webConn.setRunnables(Exec, postExec, cancel);
            webConn.start();

        }
    };


    @Override
    protected void init() {

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
        mBtnInfo = (CompositeButton) view.findViewById(R.id.btn_info);
        mTitle = (TextView) view.findViewById(R.id.setting_label_name);
        mListTheater = (ListBox) view.findViewById(R.id.film_program_list);


        // Starts empty; updateMovieList fills the rows on each entry.
        mListTheater.initListData(new ArrayList<ListItem>());

        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);
        mBtnInfo.setOnClickListener(onBtnInfo);

    }

    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void onEnter() {
        super.onEnter();

        // Re-applies the stored title in case setTitle ran before init found mTitle.
        setTitle(strTitleName);
        updateMovieList(mMovieSchedule);

    }

    @Override
    protected void onExit() {
        super.onExit();

    }

    @Override
    protected void unloadSubViews() {
    }

    public void setTitle(String title) {
        strTitleName = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public String getUKCode() {
        return UKCode;
    }

    public void setUKCode(String uKCode) {
        UKCode = uKCode;
    }

    public int getMovieID() {
        return MovieID;
    }

    public void setMovieID(int movieID) {
        MovieID = movieID;
    }

    /**
     * Fills the schedule list with the given entries; entries containing
     * a date ("/") show the main icon, plain times hide it.
     */
    private void updateMovieList(String[] times) {

        mArraySchedule = new ArrayList<ListItem>();

        int count = 0;
        for (String time : times) {

            // An entry containing '/', such as a date line, keeps the main icon, while a plain
            // time such as 14:30 hides it.
            boolean bDate = time.contains("/");

            ListItem item = new ListItem(R.drawable.icon_small_movietime_off,
                    time);

            if (bDate == true)
                item.setHideMainIcon(false);
            else
                item.setHideMainIcon(true);

            count++;
            mArraySchedule.add(item);
        }

        // Replaces the list contents with a list rebuilt on every entry.
        mListTheater.refreshListData(mArraySchedule);
    }


    public Movie getMovie() {
        return mMovie;
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
    }

    public void setMovieSchedule(String[] movieSchedule) {
        mMovieSchedule = movieSchedule;
    }

    /**
     * Splits repStr at each '|' and drops the first field, so only the fields after the first
     * separator are returned. For example, "A|10:00|12:30" gives the fields A, 10:00 and 12:30,
     * and the result is [10:00, 12:30]. A trailing '|' adds no empty field. repStr must yield at
     * least one field, because the first field is removed unconditionally.
     */
    public String[] getMovieSchedule(String repStr) {

        final char chrTmp = '|';
        String temp = "";
        List<String> time = new ArrayList<String>();


        for (char c : repStr.toCharArray()) {
            if (c == chrTmp) {
                time.add(temp);
                temp = "";
            } else {
                temp += c;
            }
        }
        //Add final string value
        if (temp != "")
            time.add(temp);
        time.remove(0);

        String[] result = new String[time.size()];
        time.toArray(result);

        return result;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean handled = false;

        // Handles "Back Key" event here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Looks the button up again instead of using mBtnBack. The Back key is consumed
            // whether or not the button reacts.
            CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            if (btnBack.isShown() && !btnBack.isDisabled()) {
                View.OnClickListener ClickListener = btnBack.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(btnBack);
            }
            handled = true;
        }
        else {
            handled = super.onKeyPressed(keyCode, event);
        }
        return handled;
    }
}
