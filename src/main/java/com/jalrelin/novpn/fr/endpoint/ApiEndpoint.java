/*
 * Eight bare constants whose names hold ZZXZ tokens of the kind UrlDecoder.decode replaces.
 */
package com.jalrelin.novpn.fr.endpoint;

public enum ApiEndpoint {
    httpZZXZ3ZZXZ4ZZXZ4,
    httpZZXZ3ZZXZ4ZZXZ4apiZZXZ2mcaltsZZXZ2frZZXZ32052ZZXZ4pluginv,
    ZZXZ4checkZZXZ4,
    ZZXZ4keycreatorZZXZ4,
    _Fkzodna4d98az4c9sqdDainqd4981,
    _1ZZXZ211ZZXZ28,
    SHAZZXZ6256,
    Bad
}
