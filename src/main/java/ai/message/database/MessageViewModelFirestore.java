/*
 * Holds the message-feed state for the UI, drawing on the repository shared through App.mInstance.
 * On construction it starts the live query for the newest page and the message-count listener, and
 * it exposes the LiveData objects the repository posts into. GetMessages opens further windows
 * that post into the same objects, so observers registered once receive the events of every page.
 */
package ai.message.database;

import ai.message.App;
import ai.message.constants.Constants;
import ai.message.model.MessageFirestoreWrapper;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Date;
import java.util.List;

public class MessageViewModelFirestore extends AndroidViewModel {

    /**
     * Shared with the rest of the app, so a removeMessagesListener call here also detaches live
     * listeners opened through the repository from other places.
     */
    private FirestoreRepository mFirestoreRepository;

    private MutableLiveData<List<MessageFirestoreWrapper>> mMessageList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mCreatedList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mAddedList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mModifiedList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mMovedList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mRemovedList;
    private MutableLiveData<List<MessageFirestoreWrapper>> mEmptyList;

    private MutableLiveData<Integer> mMessageCount;

    public MessageViewModelFirestore(Application application) {
        super(application);
        mFirestoreRepository = App.mInstance.mFirestoreRepository;

        // The start of the first window, as Unix time in seconds, matching the create_at values
        // that the repository writes.
        long seconds = new Date().getTime() / 1000L;
        mMessageList = new MutableLiveData<>();
        mCreatedList = new MutableLiveData<>();
        mAddedList = new MutableLiveData<>();
        mModifiedList = new MutableLiveData<>();
        mMovedList = new MutableLiveData<>();
        mRemovedList = new MutableLiveData<>();
        mEmptyList = new MutableLiveData<>();
        // First page: from now back to the oldest message, at most MESSAGE_LIMIT, across all users.
        // The repository's end-of-data check uses the same limit. The returned LiveData is the same
        // object that was passed in.
        mMessageList = mFirestoreRepository.getMessages(mMessageList, mCreatedList, mAddedList, mModifiedList, mMovedList, mRemovedList, mEmptyList, seconds, 0, Constants.MESSAGE_LIMIT, 0);

        mMessageCount = new MutableLiveData<>();
        // This listener is not tracked by the repository, so removeMessagesListener does not stop
        // it.
        mFirestoreRepository.getMessageCount(mMessageCount);
    }

    /**
     * Each call registers another live listener rather than replacing the earlier ones, and its
     * changes arrive on the same LiveData objects as the first page.
     */
    public void GetMessages(final long createAt, final long endBeforeCreateAt, final int limit, final long user_id) {
        mFirestoreRepository.getMessages(mMessageList, mCreatedList, mAddedList, mModifiedList, mMovedList, mRemovedList, mEmptyList, createAt, endBeforeCreateAt, limit, user_id);
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetCreatedList() {
        return mCreatedList;
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetAddedList() {
        return mAddedList;
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetModifiedList() {
        return mModifiedList;
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetMovedList() {
        return mMovedList;
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetRemovedList() {
        return mRemovedList;
    }

    public MutableLiveData<List<MessageFirestoreWrapper>> GetEmptyList() {
        return mEmptyList;
    }

    public MutableLiveData<Integer> GetMessageCount() {
        return mMessageCount;
    }

    /**
     * Detaches every live message listener opened through the repository, including the first-page
     * one from the constructor.
     */
    public void removeMessagesListener() {
        mFirestoreRepository.removeMessagesListener();
    }
}
