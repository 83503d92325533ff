package ai.message.model;

import ai.message.App;
import ai.message.ui.keyword.Keyword;
import ai.message.utils.CustomUtils;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Firestore document model; the no-arg constructor and bean-style getters and setters let the SDK
 * map fields by property name.
 */
public class MessageFirestore {

    private final String mActivity = this.getClass().getSimpleName();

    String _id;
    String message;
    String image;
    Integer score;
    Integer create_at;
    /**
     * remove_at and user_id start at 0 rather than null; no constructor here changes them.
     */
    Integer remove_at=0;
    String keywords;
    ArrayList<Keyword> keywordList;
    String data1;
    String data2;
    String data3;
    Long user_id=0L;

    public MessageFirestore() {
    }

    /**
     * create_at and the data fields stay null with this constructor.
     */
    public MessageFirestore(String message, int score, String keywords) {
        this.message = message;
        this.score = score;
        this.keywords = keywords;
    }

    public MessageFirestore(String message, int score, String keywords, Integer create_at) {
        this.message = message;
        this.score = score;
        this.keywords = keywords;
        this.create_at = create_at;
    }

    public MessageFirestore(String message, int score, String keywords, String data1, String data2, String data3, Integer create_at) {
        this.message = message;
        this.score = score;
        this.keywords = keywords;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.create_at = create_at;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getCreate_at() {
        return create_at;
    }

    public void setCreate_at(Integer create_at) {
        this.create_at = create_at;
    }

    public Integer getRemove_at() {
        return remove_at;
    }

    public void setRemove_at(Integer remove_at) {
        this.remove_at = remove_at;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getData3() {
        return data3;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    /**
     * Same method name as the userImage adapter; data binding picks between them by attribute and
     * argument type.
     */
    @BindingAdapter("android:messageImage")
    public static void loadImage(ImageView view, int score) {

        CustomUtils.SetImageDrawable(view, score);

    }

    @BindingAdapter("android:userImage")
    public static void loadImage(ImageView view, boolean myMessage) {

        // Loads only when myMessage is true and a stored user image exists; otherwise the view
        // keeps its current content.
        if (myMessage && !App.getInstance().GetUserImage().equals("")) {

            Glide.with(view.getContext()).load(App.getInstance().GetUserImage())
                    .apply(RequestOptions.circleCropTransform())
                    .into(view);

        }
    }

    /**
     * Equality depends on message alone, so two documents with different ids but the same text are
     * equal. hashCode follows it.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MessageFirestore other = (MessageFirestore) obj;
        return Objects.equals(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message);
    }

    @NonNull
    @Override
    public String toString() {
        if(message!=null){
            // Gson writes the text as a quoted, escaped JSON string, e.g. say "hi" becomes "say
            // \"hi\"".
            return new Gson().toJson(message);
        }
        // With a null message this falls back to Object's class-and-hash form.
        return super.toString();
    }
}
