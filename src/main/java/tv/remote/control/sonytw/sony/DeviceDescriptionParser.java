/*
 * Builds a device's control settings from its device description XML. parse stores the base URL,
 * and the pull-parser helpers take the IRCC control URL and an action-list URL out of the device
 * element. It then either downloads that action list to take the register action's mode and URL,
 * or probes port 50001 to choose mode 3 or 4. The helpers share the fields controlUrl and
 * actionListUrl, and each leaves the parser on the end tag of the element it consumed so the
 * caller's loop can move on. Failures reaching parse come back as SonyException.
 */
package tv.remote.control.sonytw.sony;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceDescriptionParser {

	/**
	 * Null, so require checks only event type and tag name; namespace processing is also switched
	 * off in both parsers.
	 */
	private static final String namespace = null;
	public String controlUrl = null;
	public String baseUrl = null;
	public String registerUrl = null;
	/**
	 * Set to the register action's mode, or to 3 or 4 by probeHost when no action-list URL was
	 * found; stays 0 if the list has no register action.
	 */
	public int mode;
	private String actionListUrl = null;


	public static DeviceDescriptionParser parse(com.connectsdk.service.a.a deviceInfo) throws SonyException
	{
		final DeviceDescriptionParser parser = new DeviceDescriptionParser();
		parser.baseUrl = deviceInfo.c();
		try{
			// The description text from f() is handed to the parser as UTF-8 bytes.
			InputStream stream = new ByteArrayInputStream(deviceInfo.f().getBytes(StandardCharsets.UTF_8));
			parser.parseXml(stream);

		} catch(IOException e){
			e.printStackTrace();
			throw new SonyException(Arrays.toString(e.getStackTrace()));
		} catch(XmlPullParserException e){
			e.printStackTrace();
			throw new SonyException(Arrays.toString(e.getStackTrace()));
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			throw new SonyException(Arrays.toString(e.getStackTrace()));

		} finally{
			System.out.print(namespace);
		}

		return parser;
	}


	private void parseXml(InputStream stream) throws IOException, XmlPullParserException, SonyException
	{
		try {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			// nextTag skips the prolog and whitespace to the first start tag, which require then
			// demands be root.
			parser.nextTag();

			parser.require(XmlPullParser.START_TAG, namespace, "root");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				// contains is a substring test, but parseDeviceInfo's require accepts only an
				// exact device tag, so a root child named, say, deviceX throws
				// XmlPullParserException.
				if (name.contains("device")) {
					parseDeviceInfo(parser);
				} else {
					skipElement(parser);
				}
			}

		}finally{
			stream.close();
		}

		// The action list is fetched only after the whole description is read and the stream
		// closed, because actionListUrl is filled in during that read.
		if (actionListUrl != null ) {

			List<ActionInfo> actionInfos = this.fetchActions();
			for(ActionInfo actionInfo: actionInfos){
				if("register".equals(actionInfo.getName())) {
					// With several register actions the last one wins; a missing or non-numeric
					// mode attribute throws NumberFormatException, which parse wraps.
					mode = Integer.valueOf(actionInfo.getMode());
					registerUrl = actionInfo.getUrl();
				}
			}

		} else {
			// Without an action-list URL the mode depends only on whether the Ircc.xml probe
			// returns a success status.
			mode = probeHost(baseUrl) ? 3 : 4;
		}

	}



	private List parseDeviceInfo(final XmlPullParser parser) throws XmlPullParserException, IOException {
		final List entries = new ArrayList();
		parser.require(XmlPullParser.START_TAG, namespace, "device");
		// Each branch consumes a whole child element and ends on its end tag, so this loop stops
		// only at device's own end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			Log.d("XML_PARSER", "deviceInfo name: " + name);

			if (name.contains("serviceList")) {
				controlUrl = parseServiceList(parser);

			} else if (name.contains("X_UNR_DeviceInfo")) {
				// Walks X_UNR_DeviceInfo's children directly; only X_CERS_ActionList_URL is kept,
				// and a later one overwrites an earlier one.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String childName = parser.getName();
					Log.d("XML_PARSER", "read X_CERS_ActionList_URL name: " + childName);
					if (childName.contains("X_CERS_ActionList_URL")) {
						actionListUrl = readText(parser);
					} else {
						skipElement(parser);
					}
				}
				Log.d("XML_PARSER", "V ###############: " + name);
			} else if (name.contains("X_ScalarWebAPI_DeviceInfo")) {
				Log.d("XML_PARSER", "U ###############: " + name);
				skipElement(parser);
			} else {
				skipElement(parser);
			}


		}
		return entries;
	}

	private String parseServiceList(final XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "serviceList");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Each service gets a fresh ircc flag; controlURL is taken only if a serviceType
			// containing ircc, in any case, came before it in the same service, and a later IRCC
			// service overwrites the earlier URL.
			if (name.contains("service")) {
				boolean ircc = false;
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					Log.d("XML_PARSER", "read ircc name: " + name);
					if (name.contains("serviceType")) {
						String service = readText(parser);
						service = service.toLowerCase();
						ircc = service.contains("ircc");
					} else if (ircc && name.contains("controlURL")) {
						controlUrl = readText(parser);
					} else {
						skipElement(parser);
					}
				}
			} else {
				skipElement(parser);
			}

		}
		// Returns the field, which keeps its previous value, null on a fresh parser, when no IRCC
		// service is found.
		return controlUrl;
	}

	/**
	 * Needs actionListUrl set, as parseXml ensures; I/O and XML errors become SonyException with
	 * the cause's message, a failed HTTP status keeps download's own SonyException, and the stream
	 * is closed in each case.
	 */
	public List<ActionInfo> fetchActions() throws SonyException, IOException {
		InputStream stream = null;
		try {
			stream = download(actionListUrl);

			return parseActionList(stream);

		} catch (IOException e) {
			throw new SonyException(e.getMessage());
		} catch (XmlPullParserException e) {
			throw new SonyException(e.getMessage());
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

	}


	public static  List parseActionList(final InputStream stream) throws XmlPullParserException, IOException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(stream, null);
		parser.nextTag();
		return readActionList(parser);

	}

	private static List readActionList(final XmlPullParser parser) throws XmlPullParserException, IOException {
		final List entries = new ArrayList();
		parser.require(XmlPullParser.START_TAG, namespace, "actionList");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			Log.d("XML_PARSER", "name: " + name);
			if (name.equals("action")) {
				entries.add(readAction(parser));
				// readAction leaves the parser on the action start tag; nextTag moves to its end
				// tag so the loop's next() does not take that end tag as the end of actionList.
				// This expects action elements without children.
				parser.nextTag();
			} else {
				skipElement(parser);
			}
		}
		return entries;
	}

	// Reads the name, mode and url attributes of an action element.
	private static ActionInfo readAction(final XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, "action");
		String name = parser.getAttributeValue(null, "name");
		String mode = parser.getAttributeValue(null, "mode");
		String url = parser.getAttributeValue(null, "url");
		ActionInfo actionInfo = new ActionInfo(name, url, mode);
		Log.d("XML_PARSER", "created Action: " + actionInfo);
		return actionInfo;
	}

	private static InputStream download(final String actionListURL) throws IOException, SonyException {
		OkHttpClient client = new OkHttpClient();
		final String url = HttpUrl.parse(actionListURL).newBuilder().build().toString();
		final Request request = new Request.Builder().url(url).build();
		Log.i("XML_PARSER","downloadData");
		final Response response = client.newCall(request).execute();
		// On success the open body stream is returned and the caller must close it; on failure the
		// response is closed before throwing.
		if (response.isSuccessful()) {
			return response.body().byteStream();
		} else {
			Log.i("XML_PARSER",response.toString());
			response.close();
			throw new SonyException("downloadData failed: " + response.toString());
		}
	}

	private static boolean probeHost( final String baseUrl){
		boolean successful;
		try {
			OkHttpClient client = new OkHttpClient();
			// Any exception, including a null from HttpUrl.parse on an unparsable host, makes the
			// probe return false.
			final String url = HttpUrl.parse("http://" + baseUrl + ":"+ "50001" + "/Ircc.xml").newBuilder().build().toString();
			final Request request = new Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();
			successful =  response.isSuccessful();
			response.close();
		} catch (Exception e){
			return false;
		}
		Log.d("XML_PARSER", "isMode.successful = " + successful);
		return successful;
	}


	// Returns the text of the current element, or an empty string if it has none.
	private static String readText(final XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = "";
		// When text is present, nextTag moves past it to the end tag; for an empty element next()
		// already lands there, so the parser always ends on the element's end tag.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	private static void skipElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counts nesting, e.g. for <a><b/></a> starting on a at 1: b opens to 2, b closes to 1, a
		// closes to 0, ending on a's end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

}
