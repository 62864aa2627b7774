/*
 * Shows a volume row whose SeekBar sets an audio volume and plays a short note matched to the new
 * level on each change. Progress maps to a value between minValue and maxValue, rounded to step.
 * Depending on useAppVolume, that value either sets the system stream volume or is stored only in
 * shared preferences, as a level and as a ratio from 0 to 1 that also scales the notes played.
 * adjustVolume lets the volume keys move the bar by one, and that change passes through
 * onProgressChanged just like a drag.
 */
package com.tortafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.utility.Utility;
import android.media.AudioAttributes;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DeviceHelper;
import com.tortafen.utility.SettingsManager;

public class SettingsSeekBarWidget extends LinearLayout implements SeekBar.OnSeekBarChangeListener
{
    TextView titleView, subtitleView;
    ImageView iconView;
    RelativeLayout relativeLayout;
    SeekBar seekBar;

    private AudioManager audioManager;
    /**
     * The bar's max is maxValue minus minValue, so with these defaults the bar runs from 0 to 15
     * and progress equals the value.
     */
    private int maxValue = 15;
    private int minValue = 0;
    private int step = 1;
    /**
     * Flags passed to setStreamVolume whenever the system volume is set.
     */
    private int defaultFlags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
    /**
     * Last accepted value; it is restored onto the bar when clamping fails and is used for the
     * volume ratio.
     */
    private int lastValue;

    private Context context = null;
    /**
     * Gain from 0 to 1 applied to both channels of each note; it starts at full and changes only
     * in app-volume mode.
     */
    private float volume = 1.0f;

    public SettingsSeekBarWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        setup();
        readAttributes(context, attrs);
    }

    private void findViews()
    {
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        iconView = (ImageView) findViewById(R.id.imageView_icon);
        titleView = (TextView) findViewById(R.id.textView_title);
        subtitleView = (TextView) findViewById(R.id.textView_subtitle);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
    }

    /**
     * Views must be found before the bar is configured, and the listener is registered after
     * setMax, so that call does not reach onProgressChanged.
     */
    private void setup()
    {
        inflateLayout();
        findViews();
        
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @SuppressLint("InflateParams")
    private void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.inflate_setting_seekbar_widget, null);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        addView(view);
    }

    /**
     * There is no null check, so the layout must contain imageView_divider inside LinearLayout
     * params.
     */
    private void setDivider(int resId, int marginLeft, float value)
    {
        ImageView divider = (ImageView) findViewById(R.id.imageView_divider);
        LayoutParams params = (LayoutParams) divider.getLayoutParams();
        params.setMargins(marginLeft, 0, 0, 0);

        divider.setBackgroundResource(resId);
        divider.setLayoutParams(params);
        divider.setAlpha(value);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        // Reads 2 title, 5 subtitle, 1 left icon, 4 background and 0 the divider flag; the right
        // icon and summary positions are not read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsButtonWidget);

        String title = typedArray.getString(2);
        if(Utility.checkStringNotEmpty(title))
        {
            setTitle(title);
        }

        final String subTitle = typedArray.getString(5);
        if(Utility.checkStringNotEmpty(subTitle))
        {
            setSubTitle(subTitle);
        }

        int leftIcon = typedArray.getResourceId(1, 0);
        if(leftIcon != 0)
        {
            setLeftIcon(leftIcon);
        }

        int background = typedArray.getResourceId(4, 0);
        if (background != 0)
        {
            setBackgroundResource(background);
        }

        boolean divider = typedArray.getBoolean(0, false);

        if(divider)
        {
            showDivider();
        }

        typedArray.recycle();
    }

    /**
     * Plays a raw sound resource once, on the stream from getStreamType and at the current gain.
     * MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
     * plays. Each call makes a new player, so notes from quick changes can overlap, and each
     * player frees itself when it finishes.
     */
    public void playSound(int musicResId)
    {
        MediaPlayer mPlayer = MediaPlayer.create(getContext(), musicResId);

        if (mPlayer == null) {
            return;
        }

        // AudioAttributes exist from Lollipop on; older releases take the stream type directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(getStreamType(getContext())).build());
        } else {
            mPlayer.setAudioStreamType(getStreamType(getContext()));
        }
        mPlayer.setVolume(volume, volume);
        // Stop, reset and release the player once the sound has finished
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player)
            {
                if (player == null)
                    return;

                // notify wakes any thread waiting on this player's monitor before the player is
                // stopped, reset and released; errors here are printed, not thrown.
                synchronized (player)
                {
                    try
                    {
                        player.notify();
                        player.stop();
                        player.reset();
                        player.release();
                    }
                    catch (IllegalStateException e)
                    {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Start play the sound
        mPlayer.start();
    }

    public void showDivider()
    {
        setDivider(
                R.drawable.divide_line_child,
                (int) getResources().getDimension(R.dimen.setting_common_padding_normal),
                0.4f
        );
    }

    //region Getter / Setter

    public void adjustVolume(Context context, int keyCode)
    {
        // Moves the level down one for the volume-down key and up one for volume-up; other keys
        // leave it as it is. The starting level is the stored one in app-volume mode, else the
        // stream's, and the result is clamped from 0 to the stream's maximum, so volume-up at 15
        // of 15 stays 15. setProgress then runs onProgressChanged if the value changed.
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        int currVolume;
        if (useAppVolume(getContext())) {
            currVolume = getVolumeLevel(getContext());
        } else {
            currVolume = audioManager.getStreamVolume(getStreamType(context));
        }
        int maxVolume = audioManager.getStreamMaxVolume(getStreamType(context));

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            currVolume--;
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            currVolume ++;

        if (currVolume > maxVolume)
            currVolume = maxVolume;
        if (currVolume < 0)
            currVolume = 0;

        seekBar.setProgress(currVolume);

        // Stores the level again in app-volume mode, even when setProgress made no change.
        if (useAppVolume(getContext())) {
            setVolumeLevel(getContext(), currVolume);
        }
    }

    public SeekBar getSeekBar()
    {
        return seekBar;
    }

    /**
     * The value is progress plus minValue, clamped to the range and, when step is above 1, rounded
     * to the nearest multiple of step: with step 2, a value of 5 gives round(2.5) times 2, which
     * is 6.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int newValue;

        newValue = progress + minValue;
        try {
            if (newValue > maxValue)
                newValue = maxValue;
            else if (newValue < minValue)
                newValue = minValue;
            else if (step == 1 || newValue % step == 0)
                ;
            else
                newValue = Math.round(((float) newValue) / step) * step;
        } catch (Exception e) {
            // On any error the bar is set back to the last accepted value, and neither the volume
            // nor the sound changes.
            seekBar.setProgress(lastValue - minValue);
            e.printStackTrace();
            return;
        }

        this.seekBar.setProgress(progress);
        lastValue = newValue;
        if (!useAppVolume(getContext())) {
            audioManager.setStreamVolume(getStreamType(getContext()),
                    newValue, defaultFlags);
        }

        // Percentage of maxValue rounded to one decimal: a value of 2 out of 15 gives floor(133.8)
        // / 10, which is 13.3.
        double calcPercentage = Math.floor(
                (double) newValue / (double) maxValue * 1000 + 0.5) / 10;

        if (DebugHelper.DEBUG)
            Log.d("SoundVolume", " newValue:" + newValue + "maxValue: " + maxValue +
                    "Percent: " + calcPercentage);
        // Stores the raw progress as the level and the value over maxValue as the ratio, and that
        // ratio becomes the gain for the note played next; a value of 15 out of 15 gives 1.0.
        if (useAppVolume(getContext())) {
            float newVolume = (float)lastValue / (float)(maxValue);
            setVolumeLevel(getContext(), progress);
            setVolumeRatio(getContext(), newVolume);
            volume = newVolume;
        }
        // Eight bands of 12.5 percent each pick one note, from sound_do at 0 to 12.5 up to
        // sound_do_octave above 87.5. The bands cover every percentage without overlap, so 13.3
        // plays only sound_re.
        if (calcPercentage <= 12.5)
            playSound(R.raw.sound_do);

        if (calcPercentage > 12.5 && calcPercentage <= 25)
            playSound(R.raw.sound_re);

        if (calcPercentage > 25 && calcPercentage <= 37.5)
            playSound(R.raw.sound_mi);

        if (calcPercentage > 37.5 && calcPercentage <= 50)
            playSound(R.raw.sound_fa);

        if (calcPercentage > 50 && calcPercentage <= 62.5)
            playSound(R.raw.sound_sol);

        if (calcPercentage > 62.5 && calcPercentage <= 75)
            playSound(R.raw.sound_la);

        if (calcPercentage > 75 && calcPercentage <= 87.5)
            playSound(R.raw.sound_si);

        if (calcPercentage > 87.5)
            playSound(R.raw.sound_do_octave);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void setBackgroundResource(int resId)
    {
        relativeLayout.setBackgroundResource(resId);
    }

    public void setLeftIcon(int resId)
    {
        iconView.setImageResource(resId);
    }

    /**
     * In app-volume mode the argument is ignored and the stored level is shown instead.
     */
    public void setProgress(int progress)
    {
        if (useAppVolume(getContext())) {
            progress = getVolumeLevel(getContext());
        }
        seekBar.setProgress(progress);
    }

    /**
     * In app-volume mode the range stays at maxValue, 15 by default, whatever max is given;
     * otherwise max becomes both the bar's max and maxValue.
     */
    public void setProgressMax(int max) {
        if (useAppVolume(getContext())) {
            seekBar.setMax(maxValue);
        } else {
            this.maxValue = max;
            seekBar.setMax(max);
        }
    }

    public void setSubTitle(String text)
    {
        // Empty or null text hides the subtitle but keeps its space.
        if(Utility.checkStringNotEmpty(text))
        {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(text);
        }
        else
        {
            subtitleView.setVisibility(INVISIBLE);
        }
    }

    public void setSubTitleSize(float size)
    {
        subtitleView.setTextSize(size);
    }

    public void setTitle(String text)
    {
        titleView.setText(text);
    }

    public void setTitleSize(float size)
    {
        titleView.setTextSize(size);
    }

    public void setWidgetLayoutParams(LayoutParams layoutParams)
    {
        relativeLayout.setLayoutParams(layoutParams);
    }
    //endregion

    // The versions that keep their own volume (UIVolumeSetting) store it in GeoBot_common_settings.
    private static boolean useAppVolume(Context context)
    {
        return DeviceHelper.IsNECVOXVersion(context) || DeviceHelper.IsFreewayVersion(context)
                || DeviceHelper.IsAutonetSTDVersion(context);
    }

    private static int getStreamType(Context context)
    {
        // One device variant uses the alarm stream; all the others use the music stream.
        return DeviceHelper.IsValneVelRawGPSVersion(context) ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
    }

    private static int getVolumeLevel(Context context)
    {
        // Returns 0 when no level has been saved.
        return SettingsManager.getSharedPreferences(context, "GeoBot_common_settings").getInt("m_nVolumeLevel", 0);
    }

    private static void setVolumeLevel(Context context, int level)
    {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        SettingsManager.getSharedPreferences(context, "GeoBot_common_settings").edit().putInt("m_nVolumeLevel", level).apply();
    }

    private static void setVolumeRatio(Context context, float ratio)
    {
        SettingsManager.getSharedPreferences(context, "GeoBot_common_settings").edit().putFloat("m_flVolume", ratio).apply();
    }
}
