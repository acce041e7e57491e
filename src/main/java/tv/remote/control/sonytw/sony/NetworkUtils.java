/*
 * Network helpers for waking a TV and listing local devices. wakeOnLan normalises the MAC with
 * formatMacAddress, then sendMagicPacket turns it into bytes and sends one UDP datagram to the
 * host on port 9. Both go through splitMacAddress, while readArpTable separately lists IP and MAC
 * pairs from the kernel ARP table.
 */
package tv.remote.control.sonytw.sony;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {

	public static String wakeOnLan(String macAddress, String tvLocation) {
		String status = null;

		try {
			macAddress = formatMacAddress(macAddress);
			// A failed send or interrupted sleep becomes a WERR status, but an invalid MAC throws
			// IllegalArgumentException out of this method.
			status = sendMagicPacket(macAddress, tvLocation, 9);
			Thread.sleep(100);
		} catch (final IOException | InterruptedException e) {
			status = "WERR: " + Arrays.toString(e.getStackTrace());
		} finally {
			Log.d("", String.valueOf(status));
		}

		// The result is the colon-joined MAC or the error text, then a dash and the host.
		return status + "-" + tvLocation;
	}

	private static String sendMagicPacket(final String macAddrStr, final String host, final int port) throws IOException {

		final String[] macBytesStr = splitMacAddress(macAddrStr);

		final byte[] macAddr = new byte[6];
		for (int i = 0; i < 6; ++i) {
			// The groups come from a hex-only match, so parseInt sees two hex digits each; ff
			// gives 255, which the cast makes -1.
			macAddr[i] = (byte) Integer.parseInt(macBytesStr[i], 16);
		}

		// Magic packet: six 0xFF bytes followed by the MAC address repeated 16 times.
		final byte[] bytes = new byte[102];
		for (int i = 0; i < 6; i++) {
			bytes[i] = (byte) 0xff;
		}

		// Steps by 6 from offset 6, so the remaining 96 bytes take exactly 16 copies.
		for (int i = 6; i < bytes.length; i += macAddr.length) {
			System.arraycopy(macAddr, 0, bytes, i, macAddr.length);
		}

		final InetAddress address = InetAddress.getByName(host);
		final DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, port);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(packet);
		}
		return macBytesStr[0] + ":" + macBytesStr[1] + ":" + macBytesStr[2] + ":" + macBytesStr[3] + ":"
		+ macBytesStr[4] + ":" + macBytesStr[5];

	}

	/**
	 * Format a MAC address to ##:##:##:##:##:## format.
	 *
	 * @param macAddress a MAC address string
	 * @return Mac address
	 */
	public static String formatMacAddress(final String macAddress) {
		final String[] macAddressArray = splitMacAddress(macAddress);
		final StringBuffer oneMacString = new StringBuffer();
		for (int p = 0; p < macAddressArray.length; p++) {
			oneMacString.append(macAddressArray[p]);
		}

		boolean isMixedCase = false;
		final String oneMacStringTemp = oneMacString.toString();
		// Only mixed case, differing from both its lowercase and uppercase forms, is lowercased:
		// Aa:BB:... becomes aa:bb:..., while AA-BB-CC-DD-EE-FF becomes AA:BB:CC:DD:EE:FF.
		if (!oneMacStringTemp.toLowerCase().equals(oneMacStringTemp)
				&& !oneMacStringTemp.toUpperCase().equals(oneMacStringTemp)) {
			isMixedCase = true;
		}

		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < macAddressArray.length; i++) {

			if (isMixedCase) {
				result.append(macAddressArray[i].toLowerCase());
			} else {
				result.append(macAddressArray[i]);
			}

			if (i < macAddressArray.length - 1) {
				result.append(':');
			}
		}
		return result.toString();
	}


	private static String[] splitMacAddress(final String macAddrStr) {

		String _macAddrStr = macAddrStr;

		_macAddrStr = _macAddrStr.replace(";", ":");
		// Twelve undelimited characters get a colon before each even index from 2, so AABBCCDDEEFF
		// becomes AA:BB:CC:DD:EE:FF.
		if ((_macAddrStr.matches("([a-zA-Z0-9]){12}"))) {
			String grouped = "";
			for (int p = 0; p < _macAddrStr.length(); p++) {
				if ((p > 1) && (p % 2 == 0)) {
					grouped += ":";
				}
				grouped += _macAddrStr.charAt(p);
			}
			_macAddrStr = grouped;
		}

		final Pattern pattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
		final Matcher matcher = pattern.matcher(_macAddrStr);
		String macAddressString = "";
		// find takes the first six hex pairs joined by dashes or colons anywhere in the string,
		// ignoring surrounding text.
		if (matcher.find()) {
			macAddressString = matcher.group();
		} else {
			throw new IllegalArgumentException("Invalid MAC address");
		}

		return macAddressString.split("(\\:|\\-)");

	}

	public static List<ArpEntry> readArpTable() {
		final List<ArpEntry> arpEntries = new ArrayList<>();
		String line;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			while ((line = br.readLine()) != null) {
				Log.d("VOL", "LINE: " + line);

				// Columns split on runs of spaces; field 3 is the hardware address, and the header
				// line fails the check since its field 3 is the word type.
				final String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 4)) {
					// Basic sanity check
					final String ip = splitted[0];
					final String mac = splitted[3];
					if (mac.matches("..:..:..:..:..:..")) {
						arpEntries.add(new ArpEntry(ip, mac));
					}
				}
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		// Read errors are only printed, so the list holds whatever was read before them, possibly
		// nothing.
		return arpEntries;
	}

}
