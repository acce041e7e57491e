/*
 * fromJson turns the JSON "result" array of arrays into one list of option-value pairs per inner
 * array, in order; a null string gives a response whose results are null rather than an exception.
 */
package tv.remote.control.sonytw.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class ActionResponseTest {

    @Test
    public void fromJsonReadsEachResultListAndNullGivesNoResults() {
        List<List<OptionValue>> results = ActionResponse.fromJson("{\"result\":[[{\"option\":\"input\",\"value\":\"hdmi1\"},"
                + "{\"option\":\"volume\",\"value\":\"10\"}],[{\"option\":\"power\",\"value\":\"on\"}]]}").getResults();
        assertEquals(2, results.size());
        assertEquals("volume", results.get(0).get(1).getOption());
        assertEquals("10", results.get(0).get(1).getValue());
        assertEquals("on", results.get(1).get(0).getValue());
        assertNull(ActionResponse.fromJson(null).getResults());
    }
}
