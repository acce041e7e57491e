/*
 * Gson model for a JSON reply whose "result" field is a list of lists of option/value pairs;
 * fromJson builds it from text.
 */
package tv.remote.control.sonytw.sony;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActionResponse {

    @SerializedName("result")
    @Expose
    private List<List<OptionValue>> results = null;

    public List<List<OptionValue>> getResults() {
        return results;
    }

    public static ActionResponse fromJson(String json) {
        // Null text gives an empty instance whose results are null.
        if (json == null) {
            return new ActionResponse();
        }
        Gson gson = new Gson();
        return gson.fromJson(json, ActionResponse.class);
    }
}
