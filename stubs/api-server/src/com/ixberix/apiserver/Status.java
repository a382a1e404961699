// Local stand-in for the learning platform's API server: the "status" values of its replies.
package com.ixberix.apiserver;

/**
 * Server status codes. The app reads 100 as success and 104, 105 and 999 as "session expired"
 * (ChapterRequest.getStatusCodes maps them to its 8192 logout result; HomeActivity and
 * LiveUrlTask test 104/105 the same way). ChapterRequest also maps 101 to success, so 101 is used
 * for "nothing to show".
 */
public final class Status {
    public static final int OK = 100;
    /** Nothing to show (no advert for the project, ...). */
    public static final int NO_DATA = 101;
    /** The token does not match ApiUrls.buildToken's formula. */
    public static final int TOKEN_ERROR = 102;
    /** The request is refused: wrong password, wrong SMS code, missing or bad parameter, ... */
    public static final int FAILED = 103;
    /** student_id != 0 but its session_id is not open: the app logs the user out. */
    public static final int SESSION_EXPIRED = 104;
    /** No handler for this module/act (yet). */
    public static final int UNKNOWN_ACT = 404;

    private Status() {
    }
}
