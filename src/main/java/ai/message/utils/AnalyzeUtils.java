/*
 * Picks a background drawable for a score in bands about 10 points wide, from bg_stat_1 for -95
 * and below to bg_stat_100 for 95 and above.
 */
package ai.message.utils;

import ai.message.R;

public class AnalyzeUtils {

    /**
     * Branches are checked top to bottom, so each branch past 15 only sees scores the earlier ones
     * let through, and its lower bound is already met; each covers the next band up. Examples: 0
     * falls in -5..5 and gives bg_stat_50; -10 gives bg_stat_45; 30 fails score < 25, then matches
     * score >= 15 && score < 35 and gives bg_stat_65.
     */
    public static int GetStatDrawable(int score) {
        if (score <= -95) {
            return R.drawable.bg_stat_1;
        } else if (score > -95 && score <= -85) {
            return R.drawable.bg_stat_5;
        } else if (score > -85 && score <= -75) {
            return R.drawable.bg_stat_10;
        } else if (score > -75 && score <= -65) {
            return R.drawable.bg_stat_15;
        } else if (score > -65 && score <= -55) {
            return R.drawable.bg_stat_20;
        } else if (score > -55 && score <= -45) {
            return R.drawable.bg_stat_25;
        } else if (score > -45 && score <= -35) {
            return R.drawable.bg_stat_30;
        } else if (score > -35 && score <= -25) {
            return R.drawable.bg_stat_35;
        } else if (score > -25 && score <= -15) {
            return R.drawable.bg_stat_40;
        } else if (score > -15 && score < -5) {
            return R.drawable.bg_stat_45;
        } else if (score >= -5 && score <= 5) {
            return R.drawable.bg_stat_50;
        } else if (score > 5 && score < 15) {
            return R.drawable.bg_stat_55;
        } else if (score >= 15 && score < 25) {
            return R.drawable.bg_stat_60;
        } else if (score >= 15 && score < 35) {
            return R.drawable.bg_stat_65;
        } else if (score >= 20 && score < 45) {
            return R.drawable.bg_stat_70;
        } else if (score >= 25 && score < 55) {
            return R.drawable.bg_stat_75;
        } else if (score >= 30 && score < 65) {
            return R.drawable.bg_stat_80;
        } else if (score >= 20 && score < 75) {
            return R.drawable.bg_stat_85;
        } else if (score >= 20 && score < 85) {
            return R.drawable.bg_stat_90;
        } else if (score >= 20 && score < 95) {
            return R.drawable.bg_stat_95;
        } else if (score >= 95) {
            return R.drawable.bg_stat_100;
        }
        return R.drawable.bg_stat_default;
    }
}
