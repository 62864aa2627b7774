/*
 * Provides a demo playback bar that inflates its own layout into itself, looks up its child
 * controls and forwards their clicks and seek changes to an optional DemoBarListener. A hide
 * button slides the whole widget out, after which only a show button stays; the show button slides
 * it back. demoTranslated records which of these two layouts is current, so applyState can restore
 * it without animation. Pause and stop flags live in the static DemoBarState, so every instance
 * and every caller shares them. The pause button toggles the paused flag, and applyState clears
 * both flags.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortafen.R;

public class DemoBarWidget extends ConstraintLayout {

	/**
	 * These are children of the inflated layout and stay null until bindViews runs.
	 */
	private ImageView hideButton,
			showButton,
			pauseButton,
			fastButton,
			slowButton,
			stopButton;

	private SeekBar seekBar;

	private LinearLayout controlLayout;

    private DemoBarListener listener;
	/**
	 * This is true from the moment hideDemo starts and false from the moment showDemo starts, even
	 * while the slide is still running.
	 */
	private boolean demoTranslated;

    /**
     * Both animations are loaded in bindViews. Their listeners swap control visibility at the
     * start or end of each slide.
     */
    private Animation showAnimation = null, hideAnimation = null;

    public DemoBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

    private void bindViews() {
        hideButton = findViewById(R.id.imageButtonHideDemo);
        controlLayout = findViewById(R.id.main_control);
        showButton = findViewById(R.id.imageButtonShowDemo);

        pauseButton = findViewById(R.id.imageButtonDemoPause);
        slowButton = findViewById(R.id.imageButtonDemoSlow);
        stopButton = findViewById(R.id.imageButtonDemoStop);
        fastButton = findViewById(R.id.imageButtonDemoFast);
        seekBar = findViewById(R.id.seekBarDemo);

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_left);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.trans_right);
        // The controls disappear and the show button appears only when the slide ends, so the
        // controls stay visible while they move out.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlLayout.setVisibility(View.INVISIBLE);
                showButton.setVisibility(View.VISIBLE);
                // startAnimation was called on this widget, so its finished animation is cleared
                // from the widget itself.
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // The controls become visible when the slide starts, so they are seen moving back in.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void hideDemo() {
	    demoTranslated = true;
	    hideButton.setVisibility(View.GONE);
	    startAnimation(hideAnimation);
    }

	private void init() {

		int layout = getResLayout();

		// The layout must be inflated before bindViews, because findViewById only finds children
		// that already exist. bindListeners must run after bindViews, or the views it touches are
		// still null.
		ViewGroup.inflate(getContext(), layout, this);
		bindViews();

		bindListeners();

	}

	private void bindListeners() {

		hideButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				hideDemo();
			}
		});

		showButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDemo();
			}
		});

		// The listener is told first, and then the shared paused flag flips. For example, false
		// becomes true and the play drawable is shown. Stopped is cleared on every press.
		pauseButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (listener != null)
					listener.onPlayPause();

				DemoBarWidget.DemoBarState.paused = !DemoBarState.paused;
				DemoBarWidget.DemoBarState.stopped = false;

				updatePlayButton();
			}
		});

		fastButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (listener != null)
					listener.onFast();
			}
		});

		// This does not change DemoBarState. The stopped flag is only set through
		// DemoBarState.setStopped.
		stopButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (listener != null)
					listener.onStop();

			}
		});

		slowButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (listener != null)
					listener.onSlow();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// fromUser is passed through unchanged, so a listener can tell drags apart from
			// setProgressAndMax calls, which report false.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (listener != null)
					listener.onProgressChanged(seekBar, progress, fromUser);
			}
		});
	}

	private void showDemo() {

        demoTranslated = false;
		showButton.setVisibility(View.GONE);

		startAnimation(showAnimation);

	}

	/**
	 * While paused, the button shows the play drawable, offering to resume. Otherwise it shows the
	 * pause drawable.
	 */
	private void updatePlayButton() {

		if (DemoBarWidget.DemoBarState.paused)
			pauseButton.setBackgroundResource(R.drawable.xml_btn_demo_play);
		else
			pauseButton.setBackgroundResource(R.drawable.xml_btn_demo_pause);
	}

	public boolean getDemoTranslated() {
		return demoTranslated;
	}

	public SeekBar getProgress() {
		return seekBar;
	}

	/**
	 * Any state other than 1 hides only the control layout, leaves the show and hide buttons as
	 * they are, and resets the shared flags.
	 */
	public void applyState(int state) {
		// state 1 shows the demo controls
		if (state == 1) {

			// Applies the end result of the last hide or show directly, with no animation.
			if (demoTranslated) {
                controlLayout.setVisibility(View.INVISIBLE);
                showButton.setVisibility(View.VISIBLE);
                hideButton.setVisibility(View.INVISIBLE);
            }
			else {
                controlLayout.setVisibility(View.VISIBLE);
                showButton.setVisibility(View.GONE);
                hideButton.setVisibility(View.VISIBLE);
            }
			updatePlayButton();

		} else {
			controlLayout.setVisibility(View.INVISIBLE);

            DemoBarState.paused = false;
            DemoBarState.stopped = false;

		}
	}

    /**
     * The max is set before the progress so the new progress is not clamped to the old max. With
     * an old max of 100, a progress of 150 and a new max of 200, setting progress first would
     * leave 100.
     */
    public void setProgressAndMax(int max, int progress) {

        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

	/**
	 * These flags are static, so their values outlive any single widget and are shared by all
	 * instances.
	 */
	public static class DemoBarState {

		private static boolean paused, stopped;

		public static boolean isStopped() {

			return stopped;
		}

		public static boolean isPaused() {

			return paused;
		}

		public static void reset() {

			paused = stopped = false;
		}

		public static void setStopped(boolean stopped) {
			DemoBarState.stopped = stopped;
		}

		public static void setPaused(boolean paused) {
			DemoBarState.paused = paused;
		}
	}

	/**
	 * Each method is called from a view callback on the UI thread. When no listener is set, these
	 * calls are skipped.
	 */
	public static interface DemoBarListener {
		
		public void onSlow();

		public void onStop();

		public void onFast();

		public void onPlayPause();

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser);

	}

	/**
	 * Replaces any earlier listener. Passing null stops forwarding, but the shared pause state
	 * still toggles.
	 */
	public void setDemoBarInterface (DemoBarListener l) {

		listener = l;
	}

	private int getResLayout() {

		return R.layout.map_group_demo_control_rewrite;
	}
}
