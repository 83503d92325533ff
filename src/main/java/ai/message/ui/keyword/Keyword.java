/*
 * Holds one keyword entry as a mutable bean: an integer type, the keyword text and an integer
 * score, each with a getter and setter. The no-argument constructor leaves the text null and both
 * numbers 0; the two-argument one leaves the type 0.
 */
package ai.message.ui.keyword;

public class Keyword {
    int k_type;
    String k_keyword;
    int k_score;

    public Keyword() {
    }

    public Keyword(String k_keyword, int k_score) {
        this.k_keyword = k_keyword;
        this.k_score = k_score;
    }

    public Keyword(int k_type, String k_keyword, int k_score) {
        this.k_type = k_type;
        this.k_keyword = k_keyword;
        this.k_score = k_score;
    }

    public int getType() {
        return k_type;
    }

    public void setType(int k_type) {
        this.k_type = k_type;
    }

    public String getKeyword() {
        return k_keyword;
    }

    public void setKeyword(String k_keyword) {
        this.k_keyword = k_keyword;
    }

    public int getScore() {
        return k_score;
    }

    public void setScore(int k_score) {
        this.k_score = k_score;
    }
}
