/*
 * Gson model of one pair whose option and value strings come from JSON keys of the same names;
 * ActionResponse nests them under result.
 */
package tv.remote.control.sonytw.sony;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionValue {


    @SerializedName("option")
    @Expose
    private String option;
    @SerializedName("value")
    @Expose
    private String value;

    public String getOption() {
        return option;
    }

    public String getValue() {
        return value;
    }
}
