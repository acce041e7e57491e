/*
 * Runs DeviceDescriptionParser.parse on device descriptions built from a fixed frame, with the
 * action list, where one is named, served by a MockWebServer. parse reads the IRCC control URL
 * from the description; with an action list it takes the register action's URL and mode from it,
 * and without one it probes the host to choose a mode. Wrong roots and failed fetches surface as
 * SonyException, while parseActionList, tested directly, raises the XML parser's exception.
 */
package tv.remote.control.sonytw.sony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.connectsdk.service.a.a;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class DeviceDescriptionParserTest {

    /**
     * Serves the action list that unr() points to and, in one test, answers the mode probe on port
     * 50001.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static String description(String deviceInfo) {
        // The frame: one IRCC service whose controlURL parse must return, with deviceInfo placed
        // inside device after the service list.
        return "<?xml version=\"1.0\"?><root xmlns:av=\"urn:av\"><specVersion><major>1</major></specVersion><device>"
                + "<serviceList><service><serviceType>urn:schemas-sony-com:service:IRCC:1</serviceType>"
                + "<controlURL>http://tv/ircc</controlURL></service></serviceList>" + deviceInfo + "</device></root>";
    }

    private String unr() {
        return "<av:X_UNR_DeviceInfo><av:X_CERS_ActionList_URL>" + server.url("/actionList")
                + "</av:X_CERS_ActionList_URL></av:X_UNR_DeviceInfo>";
    }

    private static DeviceDescriptionParser parse(String xml) throws SonyException {
        return DeviceDescriptionParser.parse(new a("127.0.0.1", xml));
    }

    @Test
    public void actionListGivesRegisterUrlAndModeWhereverTheDeviceInfoStands() throws Exception {
        // A ScalarWebAPI block before the UNR block and a friendlyName after it, so the UNR info
        // must be found among unrelated siblings.
        String scalar = "<av:X_ScalarWebAPI_DeviceInfo><av:X_ScalarWebAPI_Version>1.0</av:X_ScalarWebAPI_Version>"
                + "<av:X_ScalarWebAPI_ServiceList><av:X_ScalarWebAPI_ServiceType>guide</av:X_ScalarWebAPI_ServiceType>"
                + "</av:X_ScalarWebAPI_ServiceList></av:X_ScalarWebAPI_DeviceInfo>";
        for (String xml : new String[] {description(unr()), description(scalar + unr() + "<friendlyName>TV</friendlyName>")}) {
            // Queued once per loop because each parse fetches the action list once; the getText
            // action ahead of register must be passed over.
            server.enqueue(new MockResponse().setBody("<actionList><action name=\"getText\" url=\"http://tv/text\"/>"
                    + "<action name=\"register\" mode=\"3\" url=\"http://tv/register\"/></actionList>"));
            DeviceDescriptionParser tv = parse(xml);
            assertEquals("http://tv/ircc", tv.controlUrl);
            assertEquals("http://tv/register", tv.registerUrl);
            // The mode attribute "3" comes back as the int 3.
            assertEquals(3, tv.mode);
        }
    }

    @Test
    public void withoutActionListThePortProbeDecidesTheMode() throws Exception {
        // With no action list and nothing listening on port 50001, the mode is 4 and there is no
        // register URL.
        DeviceDescriptionParser tv = parse(description(""));
        assertEquals(4, tv.mode);
        assertNull(tv.registerUrl);

        server.enqueue(new MockResponse().setBody("<ircc/>"));
        server.start(InetAddress.getByName("127.0.0.1"), 50001);
        assertEquals(3, parse(description("")).mode);
        assertEquals("/Ircc.xml", server.takeRequest().getPath());
    }

    @Test
    public void aWrongRootOrAFailedActionListGivesSonyException() {
        // The 404 answers the action-list fetch of the second description; "<device/>" fails on
        // its root without any request.
        server.enqueue(new MockResponse().setResponseCode(404));
        for (String xml : new String[] {"<device/>", description(unr())}) {
            try {
                parse(xml);
                fail(xml);
            } catch (SonyException e) {
                assertTrue(e.getMsg().length() > 0);
            }
        }
    }

    @Test
    public void parseActionListReadsEveryActionAndWantsActionListFirst() throws Exception {
        // Each action keeps name, url and mode as strings in document order; an action without a
        // mode gives null.
        List<ActionInfo> actions = DeviceDescriptionParser.parseActionList(stream("<actionList>"
                + "<action name=\"register\" mode=\"3\" url=\"http://tv/register\"/>"
                + "<action name=\"getRemoteCommandList\" url=\"http://tv/commands\"/></actionList>"));
        assertEquals(2, actions.size());
        assertEquals("register", actions.get(0).getName());
        assertEquals("http://tv/register", actions.get(0).getUrl());
        assertEquals("3", actions.get(0).getMode());
        assertEquals("http://tv/commands", actions.get(1).getUrl());
        assertNull(actions.get(1).getMode());
        try {
            // A root other than actionList is rejected with XmlPullParserException.
            DeviceDescriptionParser.parseActionList(stream("<actions/>"));
            fail();
        } catch (XmlPullParserException expected) {
        }
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
