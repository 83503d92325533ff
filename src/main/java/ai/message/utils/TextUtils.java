/*
 * Static helpers used across the app for text, money, dates, clipboard, validation, links and
 * small device actions such as the soft keyboard and vibration. No method keeps state between
 * calls, so each can be called alone in any order. The ones that take a Context ask it for a
 * system service or start an activity. The date helpers build a new Calendar or SimpleDateFormat
 * on every call and read times as epoch milliseconds, except GetTimeAgoSeconds, which returns
 * epoch seconds.
 */
package ai.message.utils;

import ai.message.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    private static final int MAX_REPLY_USERNAME_LENGTH = 20;

    /**
     * Sorts the caller's list in place before joining, so the list passed in is left reordered;
     * ["b","a"] becomes "a,b".
     */
    public static String ConvertArrayListToString(ArrayList<String> colors) {
        // sort
        Collections.sort(colors);
        // join
        return android.text.TextUtils.join(",", colors);
    }
    public static String[] ConvertStringToStringArray(String str){
        return str.split(",");
    }
    /**
     * Splits on commas and returns a new sorted list; "b,a" gives [a, b]. Java's split drops
     * trailing empty parts, so "a,b," gives [a, b], while an empty string gives one empty element.
     */
    public static ArrayList<String> ConvertStringToArray(String str) {
        // split which converts String to String[]
        String[] strArr = str.split(",");
        ArrayList<String> list = new ArrayList<>();
        for (String strArr2 : strArr) {
            list.add(strArr2);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Removes every character that is not a digit or a dot before parsing, so "$1,234.50" becomes
     * "1234.50" and then 1234.5; if nothing is left, parseDouble throws NumberFormatException.
     */
    public static double GetCleanMoney(String money) {
        return Double.parseDouble(money.replaceAll("[^\\d.]", ""));
    }

    /**
     * Formats as US currency and drops a ".00" tail, so "1234" gives "$1,234" and "1234.5" gives
     * "$1,234.50". Null input and any text BigDecimal rejects both return "$0", since
     * NumberFormatException is a subclass of the caught IllegalArgumentException.
     */
    public static String GetFormatMoney(String amount) {
        String val = "$0";
        if(amount != null){
            try {
                Locale EN = Locale.US;
                NumberFormat format = NumberFormat.getCurrencyInstance(EN);

                val = format.format(new BigDecimal(amount));
                val = val.replace(".00","");
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                return val;
            }
        }


        return val;
    }

    public static void Share(Context context, String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(sendIntent, "Share Note"));
    }

    /**
     * Returns null when the URL has no extension the platform's MIME map knows.
     */
    public static String GetMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    public static void CopyText(Context context, String data){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text/plain", data);
        clipboard.setPrimaryClip(clip);
    }
    /**
     * Reads only the first item of the primary clip and turns it into text; returns "" when there
     * is no clip, the clip has no items, or the item cannot be turned into text.
     */
    @NonNull
    public static String PasteText(Context context){
        String text = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip())
        {
            ClipData clip = clipboard.getPrimaryClip();
            if(clip.getItemCount() > 0){
                ClipData.Item item = clip.getItemAt(0);
                CharSequence pasteData = item.coerceToText(context);

                if(pasteData != null){
                    text = String.valueOf(pasteData);
                }
            }
        }
        return text;
    }
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // From API 24 the flag-taking overload must be used; FROM_HTML_MODE_LEGACY keeps the
        // parsing of the older single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Picks the coarsest unit that still fits, using whole-number division, with a month counted
     * as 4 weeks. E.g. 90 minutes ago gives diffHours 1 and prints "1h"; 10 days gives diffWeeks 1
     * (< 2) and prints "10d"; 20 days gives diffWeeks 2 and diffMonths 0, so "2w". From 28 days on
     * it prints a date instead.
     */
    public static String GetTimeStamp(Long time){
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(time);


        Calendar startTime = Calendar.getInstance();

        // Subtract the two times to get the difference in the number of milliseconds
        long differentInMilli = (startTime.getTimeInMillis() -  time);
        long diffMinutes = differentInMilli / 60000;
        long diffHours = diffMinutes/60;
        long diffDays = diffHours/24;
        long diffWeeks = diffDays/7;
        long diffMonths = diffWeeks/4;

        String format;
        // Differences of up to one minute, and times in the future (negative differences), all
        // fall here and show "now".
        if (diffMinutes <= 1){
            format = "now";
        }
        else if (diffHours < 1){
            format = diffMinutes + "m";

        }
        else if (diffDays < 1) {
            // show hours
            format = diffHours + "h";
        }
        else if (diffWeeks < 2) {
            // show days
            format = diffDays + "d";
        }
        else if (diffMonths < 1) {
            format = diffWeeks + "w";
        }
        else {
            // show actual date, with the year when it is from an earlier year
            if(startTime.get(Calendar.YEAR) - endTime.get(Calendar.YEAR) >= 1){
                SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
                formatter.setTimeZone(TimeZone.getDefault());
                format = formatter.format(time);
            }
            else {
                SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd");
                formatter.setTimeZone(TimeZone.getDefault());
                format = formatter.format(new Date(time));
            }
        }

        return format;
    }

    /**
     * Same-day times show as a clock time such as "3:05 PM"; the previous calendar day shows
     * "Yesterday"; anything else shows month and day with no year, even for earlier years.
     */
    public static String GetTimeStampShort(Long timestamp){
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(timestamp);


        Calendar startTime = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        String date;
        if (startTime.get(Calendar.YEAR) == endTime.get(Calendar.YEAR) &&
                startTime.get(Calendar.MONTH) == endTime.get(Calendar.MONTH) &&
                startTime.get(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH)){
            // show times
            date = (String) DateFormat.format("h:mm aa", endTime);
        }
        else if (yesterday.get(Calendar.YEAR) == endTime.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == endTime.get(Calendar.DAY_OF_YEAR)){
            date = "Yesterday";
        }
        else {
            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd");
            formatter.setTimeZone(TimeZone.getDefault());
            date = formatter.format(new Date(timestamp));
        }
        return date;
    }

    /**
     * Returns "" for a null time instead of formatting.
     */
    public static String GetTimeSimple(Long startDate){
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        formatter.setTimeZone(TimeZone.getDefault());
        String time = "";
        if(startDate != null){
            time = formatter.format(new Date(startDate));
        }
        return time;

    }

    /**
     * Returns, in epoch seconds, midnight of the current day in the America/Chicago zone, minus
     * the given number of whole days; day 0 gives that midnight, day 1 the midnight before it.
     */
    public static long GetTimeAgoSeconds(Integer day){
        Calendar c_today = Calendar.getInstance();
        // set to Chicago's time
        c_today.setTimeZone(TimeZone.getTimeZone("America/Chicago"));

        // Setting the zone first makes these fields clear to Chicago's midnight rather than the
        // device's.
        c_today.set(Calendar.MILLISECOND,0);
        c_today.set(Calendar.SECOND,0);
        c_today.set(Calendar.MINUTE,0);
        c_today.set(Calendar.HOUR_OF_DAY,0);

        long minusDay = day * 86400;
        return (c_today.getTimeInMillis())/1000 - minusDay;
    }

    public static String GetDate(Long timestamp){
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(timestamp);
    }
    public static String GetDateSimple(Long timestamp){
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(timestamp);
    }
    public static String GetDateShort(Long timestamp){
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(timestamp);
    }



    /**
     * Caps the badge at "99": 150 gives "99", 7 gives "7". A null argument throws on unboxing.
     */
    public static String GetBadgeText(Integer unread){
        String text;
        if(unread > 99){
            text = "99";
        }
        else
        {
            text = Integer.toString(unread);
        }
        return text;
    }

    /**
     * Keeps the text after the last slash; "a/b/c.txt" gives "c.txt", and a path with no slash is
     * returned whole because lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String GetFileNameFromPath(String path){
        return (path == null)? "" : path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Cuts at the last dot only, so "archive.tar.gz" gives "archive.tar" and ".hidden" gives an
     * empty string.
     */
    public static String GetFileNameNoExtension(String name){
        String fileName = name;

        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            return fileName;
        }
        return name;
    }

    public static boolean isValidEmail(String target) {
        if (android.text.TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * Accepts any non-empty string made only of ASCII letters, digits and the listed symbols; no
     * minimum length or required character classes are checked.
     */
    public static boolean isValidPassword(String target) {
        if (android.text.TextUtils.isEmpty(target)) {
            return false;
        } else {
            String PASSWORD_PATTERN = "^[a-zA-Z0-9!@#$%^&*?]+$";
            Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
            Matcher matcher = pattern.matcher(target);

            return matcher.matches();
        }
    }
    public static boolean isValidURL(String url)
    {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        return m.matches();
    }
    /**
     * Valid only when all three checks pass: java.net.URL accepts it (so a protocol such as http
     * must be present), URLUtil accepts it, and Patterns.WEB_URL matches the whole string;
     * "example.com" fails the first check.
     */
    public static boolean isValidURLStrict(String url) {
        boolean valid = false;

        try {
            new URL(url);
            if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                valid = true;
            }
        } catch (MalformedURLException e) {
            valid = false;
        }

        return valid;
    }

    /**
     * Makes each whitespace-separated word that looks like a web address clickable, starting the
     * scan at the first comma, or at the start when there is none. The offset moves by each word's
     * length plus one for its single separating space, so spans line up with the original text.
     * E.g. "Hi, see example.com" starts at 2 with words [",", "see", "example.com"], giving
     * offsets 2, 4 and 8, and the link spans 8 to 19.
     */
    public static SpannableString getSpannableString(String text, Context context) {
        SpannableString spannableStr = new SpannableString(text);

        int index1 = text.indexOf(",");
        index1 = (index1 == -1) ? 0 : index1 ;

        String str = text.substring(index1);
        if(str != null && !str.isEmpty()){

            // The pattern is anchored with ^ and $, so it must match a whole word and each word
            // gets at most one span.
            Pattern URL_PATTERN = Pattern.compile("^((ftp|http|https|gopher|telnet|file|unsure):\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$", Pattern.CASE_INSENSITIVE);
            String[] replyWordArray = str.split(" ");
            for (String word : replyWordArray){
                Matcher matcher = URL_PATTERN.matcher(word);

                while (matcher.find()) {
                    spannableStr.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = word;
                            if (!url.startsWith("https://") && !url.startsWith("http://")){
                                url = "http://" + url;
                            }
                            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(openUrlIntent);

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.blue));
                            ds.setUnderlineText(true);
                        }
                    }, index1, index1+(word.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // (word.length() + 1) is length of the word + 1 for space
                index1 += (word.length() + 1);
            }
        }
        return spannableStr;
    }

    public static String GetYoutubeVideoId(String url){
        if(url!=null && url.trim().length()>0) {
            String expression = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);

            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public static void ShowKeyboard(Context context, EditText editText, boolean show){
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(show){
            // The input method shows the keyboard for the focused view, so focus is requested
            // before asking to show it.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            // Hiding works through the view's window token, so the field does not need focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void Vibrate(Context context, int milliseconds){
        Vibrator vibs = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and above take a VibrationEffect; older versions use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibs.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibs.vibrate(milliseconds);
        }
    }
}
