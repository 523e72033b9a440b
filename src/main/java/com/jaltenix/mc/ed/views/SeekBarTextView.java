/*
 * Lays out an icon, a seek bar and a text label in a horizontal row, inflated through
 * PlayerControlBinding. init reads the icon from the view's styled attributes during construction,
 * but onFinishInflate applies it. onFinishInflate also captures the seek bar and label and points
 * the seek bar back at this view. This view passes progress changes on to an optional listener.
 */
package com.jaltenix.mc.ed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.ed.databinding.PlayerControlBinding;

public class SeekBarTextView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ButtonCheckboxView";

    private Drawable icon;
    private SeekBar seekBar;
    private TextView textView;
    private PlayerControlBinding binding;
    private ImageView iconView;
    /**
     * Set through setOnSeekBarChangeListener; it receives progress changes only, because start and
     * stop of tracking are not passed on.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;
    private boolean ready;

    public SeekBarTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void readAttributes(TypedArray attributes) throws IllegalArgumentException {
        // Reads index 0 of the SeekBarTextView styleable array; the drawable is null when the
        // attribute is unset.
        this.icon = attributes.getDrawable(0);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater == null) return;

        setOrientation(HORIZONTAL);

        binding = PlayerControlBinding.inflate(layoutInflater, this);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SeekBarTextView);

        try {
            readAttributes(attributes);
        } finally {
            attributes.recycle();
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return this.seekListener;
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    public TextView getTextView() {
        return this.textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // seekBar and textView stay null until this runs, so getSeekBar and getTextView return
        // null before inflation finishes.
        this.seekBar = binding.seekBar;
        this.seekBar.setOnSeekBarChangeListener(this);
        this.textView = binding.labelView;

        // Applies the icon read in init, which ran earlier during construction.
        iconView = findViewById(R.id.icon_view);
        iconView.setImageDrawable(icon);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Copied to a local so the null check and the call use the same listener.
        SeekBar.OnSeekBarChangeListener listener = this.seekListener;

        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }
}
