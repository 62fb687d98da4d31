/*
 * Holds the scheme prefix and the host:port text that API URLs are built from.
 */
package com.jalrelin.novpn.fr.endpoint;

public class Endpoints {
    public static final String HTTP_ROOT = "http://";
    public static final String ENDPOINT_FR_2052 = "api.mcalts.fr:2052";
}
