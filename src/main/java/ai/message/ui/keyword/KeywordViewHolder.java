/*
 * Binds one Keyword to a row: the keyword text goes into one TextView, which also gets a rounded
 * left-to-right gradient background coloured from the score, and the score is written as a number
 * into a second TextView. The views and the Context used for dp conversion are looked up once in
 * the constructor.
 */
package ai.message.ui.keyword;

import ai.message.R;
import ai.message.utils.CustomUtils;
import ai.message.utils.Units;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class KeywordViewHolder extends RecyclerView.ViewHolder {
    public static String mActivity = "KeywordViewHolder";

    public TextView mKeyword;
    public TextView mScore;
    public Keyword keyword;
    public Context mContext;

    public KeywordViewHolder(View itemView) {
        super(itemView);
        mKeyword = itemView.findViewById(R.id.word);
        mScore = itemView.findViewById(R.id.word_score);
        mContext = itemView.getContext();
    }

    /**
     * The score text and background are always reset. A null keyword clears the text.
     */
    public void setKeyword(Keyword keyword) {
        this.keyword = keyword;

        if (keyword.getKeyword() != null) {
            mKeyword.setText(keyword.getKeyword());
        } else {
            mKeyword.setText("");
        }

        int score = keyword.getScore();
        SetStatColor(mKeyword, score);
        String scoreString = String.format("%d", score);
        // Negative scores already carry a minus sign, so non-negative ones get a leading space to
        // match: -5 shows as "-5" and 5 as " 5".
        if (score >= 0) {
            scoreString = " " + scoreString;
        }
        mScore.setText(scoreString);
    }

    public void SetStatColor(TextView mStat, Integer score) {
        // The score is mapped to an index by (score + 100) / 2 with integer division, and the
        // start colour sits hueOffset steps higher; above 90 the offset shrinks to 100 - score.
        // For score 50: start index 75 + 10 = 85 (hue 110.5), end index 75 (hue 97.5); for score
        // 96: offset 4, start 102, end 98.
        int hueOffset = score > 90 ? 100 - score : 10;
        int colorStart = Color.HSVToColor(CustomUtils.GetStatColor((score + 100) / 2 + hueOffset));
        int colorEnd = Color.HSVToColor(CustomUtils.GetStatColor((score + 100) / 2));

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorEnd}
        );
        gd.setCornerRadius(Units.dpToPx(mContext, 15));

        mStat.setBackground(gd);
    }

    public void SetStatNeutral(TextView mStat) {
        int colorStart = 0xffBBBBBB;
        int colorEnd = 0xff999999;

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorEnd}
        );
        gd.setCornerRadius(Units.dpToPx(mContext, 15));

        mStat.setBackground(gd);
    }
}
