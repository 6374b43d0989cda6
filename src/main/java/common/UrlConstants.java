package common;

/** Addresses of the theme server. */
public class UrlConstants {
    /** Package info of the launcher to use; DeviceParams.getQueryString is appended. */
    public static final String PACKAGE_INFO_URL = "http://theme.example.com/api/pkginfo?";
    /** Catalogue list; the list type (101 themes, 102 icons), "&" and the query string follow. */
    public static final String CATALOG_URL = "http://theme.example.com/api/list?type=";
}
