package ai.message.model;

import java.util.List;

/**
 * Pairs a change type with either one message or a list. Each constructor fills only one of them
 * and leaves the other null.
 */
public class MessageFirestoreWrapper {
    public enum MessageFirestoreType {
        CREATED, ADDED, MODIFIED, MOVED, REMOVED, EMPTY
    }

    MessageFirestoreType type;
    MessageFirestore item;
    List<MessageFirestore> list;

    public MessageFirestoreWrapper(MessageFirestoreType type, MessageFirestore item) {
        this.type = type;
        this.item = item;
    }

    public MessageFirestoreWrapper(MessageFirestoreType type, List<MessageFirestore> list) {
        this.type = type;
        this.list = list;
    }

    public MessageFirestoreType getType() {
        return type;
    }

    public void setType(MessageFirestoreType type) {
        this.type = type;
    }

    public MessageFirestore getItem() {
        return item;
    }

    public void setItem(MessageFirestore item) {
        this.item = item;
    }

    public List<MessageFirestore> getList() {
        return list;
    }

    public void setList(List<MessageFirestore> list) {
        this.list = list;
    }
}
