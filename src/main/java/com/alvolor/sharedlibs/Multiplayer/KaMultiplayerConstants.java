/*
 * Collects string constants: a set of URL_ values stored as opaque text, and a longer list of key
 * names and fixed tag values. The class has no state and no methods; every field is a public
 * static final String set from a literal, so each is a compile-time constant that the compiler
 * copies into any class that refers to it. A changed value therefore reaches other classes only
 * once they are recompiled too. Values are exact, case-sensitive text, so constants that differ
 * only in case are distinct strings.
 */
package com.alvolor.sharedlibs.Multiplayer;

public class KaMultiplayerConstants {
    /**
     * Each URL_ value is one literal joined with "+" across source lines, so the embedded "\n" and
     * the run of spaces opening each continuation line are part of the value itself, not just
     * layout; the text is not a readable address as written.
     */
    public static final String URL_UDID_LOGIN="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                              "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0REM3ODA4RjQ4NzA0QThCRjVC\n" +
                                              "                                                                      MEZFRjVEOUNDMDE2OUNEM0Q1NTBEQTRGNUI0ODNDQUY0RDQ1MzhCQzNBQjBERQ==";
    public static final String URL_UDID_CREATE="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NENGQUQ4MTMyRThBMTA1NjhG\n" +
                                               "                                                                      QTNGQzdCQjNDMkY2OEY4NzhGQ0ExRTcxODUyNkNBQkZFRTYxMTk0M0EyQjQwMA==";
    public static final String URL_UDID_LINK_AUTH="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n" +
                                               "                                                                      NjBFNTJFQTg5MzlDNzY1NzYzQUJBNzJDRTQzQUE5MDg0QUYzMDY3ODA2NjBCNA==";
    public static final String URL_GOOGLE_CREATE="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0MzhEODY2NTgxNTc3Mzc0MjUy\n" +
                                               "                                                                      NzIwODBCODUxODg0MTQyQjY5MTdDQkFFQkJBM0M1REUyQzVDOTQ0OEVFOEM5Ng==";
    public static final String URL_GOOGLE_LOGIN="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QThGOTcxMzk4RUE4REZFQ0FG\n" +
                                               "                                                                      QTIzQTNFOUIyNzI0MjE1NTNFMTMwRkM3Qzc1NkY2MThBRDlFMTI0MUNBNTEyQQ==";
    public static final String URL_GOOGLE_LINK_AUTH="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NjIxNjg3NEIyMDUxNzY1NUEz\n" +
                                               "                                                                      NjBFNTJFQTg5MzlDNzZFM0YzMDIxOUY0NUVERUYzQUJEMzE3NTZFQzVFOEE4Qw==";
    /**
     * This value spans four source lines instead of three, so it holds three newlines; its
     * continuation lines are also indented further, and those extra spaces sit inside the string.
     */
    public static final String URL_GOOGLE_ACCESS_REFRESH_TOKEN="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                                                "                                                                                  NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0QUM1MTFERTg0MDBBOTg2MUVD\n" +
                                                                "                                                                                  N0NGMjMyN0EzRDg1NTE4NzM4NzdDNTU0OTBCODYyQzdERjgyMTJDMjVDNEFFNUQxNEIwRURBOEJB\n" +
                                                                "                                                                                  MjdGRTE1QzBENEZDRjY5ODg5OUY1";
    public static final String URL_UPDATE_USER="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                               "                                                                      NjI5ODM3NUFGRTY4NENCQzhEMzZCRTgwODBBQTZEMzYzNDY0MDU0NDA1RTg3QTRCMjRGNUUzRTAx\n" +
                                               "                                                                      QTZGMzhCMjIzOEM2NjRDNzU4NTFDRUQ2NDBBQjNDNjBFNTg1RjcyMTRBQjA4Mg==";
    /**
     * The space before "=" differs from the other URL_ fields but does not change the value; only
     * text inside the quotes counts.
     */
    public static final String URL_UPDATE_USER_LARGE_DATA ="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                                           "                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwMUYyRUVFMDUwQjk5RTFCRjhF\n" +
                                                           "                                                                      OUM0MzFCRkIzOUM4NkE5NERCMzdCRUM5ODY0N0IzRjM5QTRFRTNDRUM3QTdCRA==";
    public static final String URL_GET_USER_SHARE_DATA ="QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
                                                         "                                                                      NjI5ODM3NTFCQTlBRkY0Q0YyMERBMkNBNTY5RUJCODgyMzFFQkIwNDE4MjNBQkEyMjI5MjlCRjA4\n" +
                                                         "                                                                      NDUxQjc3OTJFNDNDQUE1RkE3RUUwMzVDOUQwOEJCOEE4NzI0RjU0NTAyMzhENQ==";
    public static final String AUTH_TOKEN="authToken";
    public static final String GOOGLE_AUTH_CODE="googleAuthCode";
    public static final String UDID="udid";

    public static final String RESULT="result";
    public static final String GOOGLE_PLAYER_NAME="googlePlayerName";
    public static final String GOOGLE_PLAYER_ID="googlePlayerId";
    public static final String ACCESS_TOKEN_JSON="accessTokenJson";
    public static final String AUTH_TYPE="authType";
    /**
     * These hold upper-case text, while UDID holds "udid"; "udid".equals("UDID") is false, so
     * neither can stand in for the other.
     */
    public static final String AUTH_TYPE_UDID="UDID";
    public static final String AUTH_TYPE_GOOGLE="GOOGLE";
    public static final String KA_USER_ID="kaUserId";
    public static final String USER_DATA_S3="userDataS3";
    public static final String LAST_LOGIN_DATE_STRING="lastLoginDateString";
    public static final String JOINED_DATE_STRING="joinedDateString";
    /**
     * The value is "getDataFor" followed directly by KA_USER_ID's value "kaUserId", with a
     * lowercase k, and it only matches when written with exactly that casing.
     */
    public static final String GET_DATA_FOR_KA_USER_ID="getDataForkaUserId";
    public static final String SAVE_TIMESTAMP="saveTimestamp";
    public static final String NAME="name";
    /**
     * Both values are all lowercase, "smalldata" and "largedata", not "smallData", so any
     * hand-written copy of these keys must match that exact case.
     */
    public static final String SMALL_DATA="smalldata";
    public static final String LARGE_DATA="largedata";
    public static final String USER_GLOBAL_DATA="userGlobalData";
    public static final String ACCESS_TOKEN="accessToken";
    public static final String REFRESH_TOKEN="refreshToken";
    /**
     * EXPIRE and EXPIRATION are separate keys with different values, so a lookup by one never
     * finds an entry stored under the other.
     */
    public static final String EXPIRE="expire";
    public static final String EXPIRATION="expiration";
    public static final String ERROR="error";
    public static final String PASSWORD="password";
    public static final String TOKEN="token";
    public static final String ACCOUNT_NAME="accountName";
    public static final String HASH="hash";
    public static final String API="api";
    public static final String VERSION="version";
    public static final String APP_NAME="appName";
    public static final String FORCE="force";
    /**
     * TIMESTAMP, SAVE_TIMESTAMP and UPLOAD_TIMESTAMP are three different strings, so data written
     * under one is not found under the others.
     */
    public static final String TIMESTAMP="timestamp";
    public static final String TYPE="type";
    /**
     * These field names extend TYPE as AUTH_TYPE_UDID extends AUTH_TYPE, but the values carry no
     * prefix: the whole string here is "authentication".
     */
    public static final String TYPE_AUTHENTICATION="authentication";
    public static final String TYPE_SAVE_DATA="saveData";
    public static final String SAVE_ID="saveId";
    public static final String UPLOAD_TIMESTAMP="uploadTimestamp";
    public static final String IS_FRIENDS="isFriends";

}
