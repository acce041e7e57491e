/*
 * Checks MAC formatting and the ARP-table reader, the latter against the host's own /proc/net/arp.
 */
package tv.remote.control.sonytw.sony;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void formatMacAddressTakesSeparatorsBareDigitsAndMixedCase() {
        // Dashes, colons and semicolons all count as separators; all-uppercase input stays
        // uppercase, while the mixed pair "aA" comes out as "aa".
        assertEquals("00:1A:2B:3C:4D:5E", NetworkUtils.formatMacAddress("00-1A:2B;3C-4D-5E"));
        assertEquals("00:1A:2B:3C:4D:5E", NetworkUtils.formatMacAddress("001A2B3C4D5E"));
        assertEquals("aa:bb:cc:dd:ee:ff", NetworkUtils.formatMacAddress("aA-bb-cc-dd-ee-ff"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anInvalidMacThrows() {
        NetworkUtils.formatMacAddress("00:1A:2B:3C:4D:ZZ");
    }

    @Test
    public void arpTableKeepsOnlyRowsWithAMac() throws Exception {
        // Counts rows whose fourth space-separated field has the MAC shape, which leaves out the
        // header; the test needs a readable /proc/net/arp.
        long rows = Files.readAllLines(Paths.get("/proc/net/arp")).stream()
                .filter(line -> line.split(" +").length >= 4 && line.split(" +")[3].matches("..:..:..:..:..:..")).count();
        assertEquals(rows, NetworkUtils.readArpTable().size());
        for (ArpEntry entry : NetworkUtils.readArpTable()) {
            assertEquals(17, entry.getMac().length());
        }
    }
}
