package ai.message.model;

import ai.message.ui.keyword.Keyword;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTransformer {

    /**
     * Expects keywords as a JSON array of objects with "word" and "score". Null or empty input
     * returns an empty list.
     */
    public static ArrayList<Keyword> getKeywordList(MessageFirestore input) {

        ArrayList<Keyword> ret=new ArrayList<>();

        try {

            if(input.keywords!=null && !input.keywords.isEmpty()){

                JSONArray keywordsList = new JSONArray(input.keywords);

                for (int i = 0; i < keywordsList.length(); i++) {
                    JSONObject obj = keywordsList.getJSONObject(i);
                    // Score is scaled by 100 and truncated, e.g. 0.876 becomes 87.
                    ret.add(new Keyword(obj.getString("word"), (int) (obj.getDouble("score")*100)));
                }
            }

        } catch (JSONException e) {
            // On malformed JSON, entries parsed before the error are still returned.
            e.printStackTrace();
        }

        return ret;
    }
}
