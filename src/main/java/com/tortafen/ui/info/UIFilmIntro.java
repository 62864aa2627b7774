/*
 * Shows the details of one film: a name, a second name, a company logo, a description and a
 * poster, or a separate panel for the no-info case. Callers push data through the public setters,
 * and onEnter reads the stored fields to choose which panel is visible and to fill the views.
 * Setters that touch views check them for null, so they can run before init has looked the views
 * up; in that case only the field is updated and onEnter applies it later. The Home and Back
 * buttons and the hardware Back key leave the scene.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIFilmIntro extends UIControl {

    private CompositeButton mBtnHome;
    private CompositeButton mBtnBack;

    private TextView mDescription;
    private TextView mName;
    private TextView mEngName;
    private ImageView mPoster;
    private ImageView mCompanyImage;
    private TextView mFilmInfoLabel;

    private ViewGroup mFilmInfro;
    private ViewGroup mNoFilmInfro;


    /**
     * Stored and returned through getMovieID and setMovieID; nothing else in this class reads it.
     */
    private int MovieID = 0;

    private String mFilmInfoTitle;
    private String mFilmInfoSubtitle;
    private String mMovieDescription;
    private Bitmap mMoviePoster;
    /**
     * Chooses the panel in onEnter: 1 shows the details, 2 shows the no-info panel, and any other
     * value leaves both panels as they were.
     */
    private int mMovieInfoResult;
    /**
     * onEnter replaces the blank poster with mMoviePoster only when this is 1.
     */
    private int mMoviePosterResult;

    private int mCompanyType;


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


    @Override
    protected void init() {
        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);

        mDescription = (TextView) view.findViewById(R.id.film_info);
        mName = (TextView) view.findViewById(R.id.film_name);
        mEngName = (TextView) view.findViewById(R.id.film_eng_name);
        mPoster = (ImageView) view.findViewById(R.id.img_movie);
        mCompanyImage = (ImageView) view.findViewById(R.id.img_logo);
        mFilmInfoLabel = (TextView) view.findViewById(R.id.filminfo_label_name);

        mFilmInfro = (ViewGroup) view.findViewById(R.id.film_intro);
        mNoFilmInfro = (ViewGroup) view.findViewById(R.id.no_film_intro);

        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);

    }

    @Override
    protected void loadSubViews() {
    }

    @Override
    protected void onEnter() {
        super.onEnter();


        if (mMovieInfoResult == 1) {
            mFilmInfoLabel.setText(activity.getResources().getString(R.string.theater_film_info));
            mFilmInfro.setVisibility(View.VISIBLE);
            mNoFilmInfro.setVisibility(View.INVISIBLE);

            // Re-applies the stored values, because the setters may have run before init, when the
            // views were still null and only the fields changed.
            setMovieName(mFilmInfoTitle);
            setMovieEngName(mFilmInfoSubtitle);
            setCompanyType(mCompanyType);
            setDescription(mMovieDescription);
            // Set to blank first, so a poster from an earlier film does not stay on screen when
            // this film's poster is not replaced below.
            setPosterImage(R.drawable.blank);

            if (mMoviePosterResult == 1)
                mPoster.setImageBitmap(mMoviePoster);
        } else if (mMovieInfoResult == 2) {
            mFilmInfro.setVisibility(View.INVISIBLE);
            mNoFilmInfro.setVisibility(View.VISIBLE);
            // In the no-info case the film title is shown in the label's place.
            mFilmInfoLabel.setText(mFilmInfoTitle);
        }

    }

    @Override
    protected void onExit() {
        super.onExit();


    }

    @Override
    protected void unloadSubViews() {

    }

    private void setDescription(String desc) {
        if (mDescription != null) {
            mDescription.setText(desc);
        }
    }

    public void setMovieName(String name) {
        mFilmInfoTitle = name;
        if (mName != null) {
            mName.setText(name);
        }
    }

    public void setMovieEngName(String name) {
        mFilmInfoSubtitle = name;
        if (mEngName != null) {
            mEngName.setText(name);
        }
    }

    private void setPosterImage(int resId) {
        if (mPoster != null) {
            mPoster.setImageResource(resId);
        }
    }

    public void setMoviePoster(Bitmap moviePoster) {
        mMoviePoster = moviePoster;
    }

    public void setCompanyType(int type) {
        mCompanyType = type;
        // Types 1 and 2 each pick a logo, while 3 and any other value show the blank image. The
        // type is stored in every case so onEnter can apply it again.
        switch (type) {
            case 1:
                setCompanyImage(R.drawable.theater_logo_vieshow);
                break;
            case 2:
                setCompanyImage(R.drawable.theater_logo_miramar);
                break;
            case 3:
                setCompanyImage(R.drawable.blank);
                break;
            default:
                setCompanyImage(R.drawable.blank);
                break;
        }

    }

    private void setCompanyImage(int imageResId) {
        if (mCompanyImage != null) {
            mCompanyImage.setImageResource(imageResId);
        }
    }


    public int getMovieID() {
        return MovieID;
    }

    public void setMovieID(int movieID) {
        MovieID = movieID;
    }

    public void setMovieInfoResult(int movieInfoResult) {
        mMovieInfoResult = movieInfoResult;
    }

    public void setMoviePosterResult(int moviePosterResult) {
        mMoviePosterResult = moviePosterResult;
    }

    public void setMovieDescription(String movieDescription) {
        mMovieDescription = movieDescription;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
        boolean handled = false;

        // Handles "Back Key" event here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key acts like a tap on Back only when that button is visible and enabled.
            // It is reported as handled in every case, so it never reaches the base class.
            if (mBtnBack.isShown() && !mBtnBack.isDisabled()) {
                View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
                if (ClickListener != null)
                    ClickListener.onClick(mBtnBack);
            }
            handled = true;
        }
        else {
            handled = super.onKeyPressed(keyCode, event);
        }
        return handled;
    }
}
