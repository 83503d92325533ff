// Stands in for the EmojiRain library (com.luolc.emojirain): a FrameLayout that drops the added
// emoji images from its top edge past its bottom edge.
package com.luolc.emojirain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Random;

public class EmojiRainLayout extends FrameLayout {

    private final ArrayList<Drawable> mEmojis = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mPer = 6;
    private int mDuration = 8000;
    private int mDropDuration = 2400;
    private int mDropFrequency = 500;

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(int resId) {
        mEmojis.add(ContextCompat.getDrawable(getContext(), resId));
    }

    /** Emojis per drop. */
    public void setPer(int per) {
        mPer = per;
    }

    /** How long drops keep starting, in ms. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** How long one emoji takes to fall, in ms. */
    public void setDropDuration(int dropDuration) {
        mDropDuration = dropDuration;
    }

    /** Time between drops, in ms. */
    public void setDropFrequency(int dropFrequency) {
        mDropFrequency = dropFrequency;
    }

    public void startDropping() {
        for (int time = 0; time < mDuration; time += mDropFrequency) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Drop();
                }
            }, time);
        }
    }

    private void Drop() {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPer; i++) {
            final ImageView emoji = new ImageView(getContext());
            emoji.setImageDrawable(mEmojis.get(mRandom.nextInt(mEmojis.size())));
            addView(emoji, new LayoutParams(size, size));
            emoji.setTranslationX(mRandom.nextInt(Math.max(1, getWidth() - size)));
            emoji.setTranslationY(-size);
            emoji.animate()
                    .translationY(getHeight() + size)
                    .rotation(mRandom.nextInt(360) - 180)
                    .setDuration(mDropDuration / 2 + mRandom.nextInt(mDropDuration))
                    .setInterpolator(new LinearInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(emoji);
                        }
                    });
        }
    }
}
