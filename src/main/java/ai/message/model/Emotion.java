package ai.message.model;

/**
 * One Watson emotion and its score in percent, e.g. ("joy", 42).
 */
public class Emotion {

    String emotion;
    Integer score;

    public Emotion(String emotion, Integer score) {
        this.emotion = emotion;
        this.score = score;
    }

    public String getEmotion() {
        return emotion;
    }

    public Integer getScore() {
        return score;
    }
}
