package com.jalrelin.novpn.fr.update;

import com.jalrelin.novpn.fr.endpoint.ApiEndpoint;
import com.jalrelin.novpn.fr.endpoint.UrlDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Compares the version string served by the update endpoint with currentVersion.
 */
public class UpdateChecker {
	private static final String currentVersion = UrlDecoder.decode(ApiEndpoint._1ZZXZ211ZZXZ28.name());

	/**
	 * An empty string means there is nothing to report, either because the versions match or
	 * because the check failed.
	 */
	public static String getUpdateMessage() {
		String latestVersion = fetchLatestVersion();
		// An empty or missing answer means the check failed, not that an update exists
		if(latestVersion != null && !latestVersion.isEmpty() && !latestVersion.equals(currentVersion)) {
			return "[NoVPN] New update is available (v" + latestVersion + ") ! Please stay up to date for better API request.";
		}
		return "";
	}

	/**
	 * Returns the first line of the response, null when the body is empty, and "" on any failure,
	 * including a timeout.
	 */
	private static String fetchLatestVersion() {
		try {
			URLConnection connection = new URL(UrlDecoder.decode(ApiEndpoint.httpZZXZ3ZZXZ4ZZXZ4apiZZXZ2mcaltsZZXZ2frZZXZ32052ZZXZ4pluginv.name())).openConnection();
			// An update server that never answers must not hold the start
			connection.setConnectTimeout(5000);
			// Without a read timeout, a server that accepts the connection but never replies would
			// block the caller indefinitely.
			connection.setReadTimeout(5000);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				return reader.readLine();
			}
		}catch (Exception ex) {
			return "";
		}
	}
}
