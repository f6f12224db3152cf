/*
 * Builds, once when the class loads, a lookup from screen names to single-character codes and
 * picks the key under which screen view history is stored. Two tables are filled inside the static
 * block, and the flag from AppManager.isFireTV() decides which one is published in screenCodes;
 * the other is dropped. Within each table every name is distinct and maps to a different
 * character, so a code identifies exactly one screen of the chosen table. A name missing from the
 * chosen table has no entry.
 */
package app.screens2;

import com.symerex.client.connect.core.AppManager;

import java.util.HashMap;

/**
 * Class contains different kind of screen codes & keys. Picks the TV or the
 * app code table depending on {@link AppManager#isFireTV()}.
 */

public final class ScreenRoutes {

    /**
     * Holds whichever table the static block selected. The field is final, but the HashMap itself
     * stays mutable, so any caller can still add or remove entries. Looking up an unknown name
     * returns null rather than a code.
     */
    public static final HashMap<String, Character> screenCodes;
    /**
     * Stored as a String, while the map values are Character. It is not final, so any code can
     * reassign it at runtime.
     */
    public static String defaultCode = "0";

    /**
     * Chosen with the same flag as screenCodes, so the TV table and the app table each keep their
     * history under their own key.
     */
    public static final String viewHistoryKey;

    static {
        // Every name is a case-sensitive key. "TV" maps to '(' while "tv" maps to 'i', and
        // "Search" maps to 'I' while "search" maps to 'k'.
        HashMap<String, Character> tvCodes = new HashMap<>();
        tvCodes.put("Settings", '!');
        tvCodes.put("Profile Details", '#');
        tvCodes.put("Select Profile Image", '$');
        tvCodes.put("Settings/Manage Recordings", '%');
        tvCodes.put("Settings/Sign Out Confirmation", '&');
        tvCodes.put("TV", '(');
        tvCodes.put("Movies", ')');
        tvCodes.put("Shows", '*');
        tvCodes.put("TV/Featured network", ',');
        tvCodes.put("Movies/Featured network", '-');
        tvCodes.put("See All", '.');
        tvCodes.put("TV/All Networks", ';');
        tvCodes.put("Movies/All Networks", '<');
        tvCodes.put("Movies/Network Details", '@');
        tvCodes.put("Live/EPG", 'A');
        tvCodes.put("Live/Catchup", 'B');
        tvCodes.put("Series Details", 'C');
        tvCodes.put("Movie Details", 'D');
        tvCodes.put("Program Details", 'E');
        tvCodes.put("Full Series Description", 'F');
        tvCodes.put("Movie Info Overlay", 'G');
        tvCodes.put("Series Recording Options/Extra Time", 'H');
        tvCodes.put("Search", 'I');
        tvCodes.put("Search with Voice", 'J');
        tvCodes.put("Delete Profile", 'K');
        tvCodes.put("Switch Profile", 'L');
        tvCodes.put("Select Profile", 'M');
        tvCodes.put("Media Player", 'N');
        tvCodes.put("Sign In", 'O');
        tvCodes.put("Live/Filtered", 'P');
        tvCodes.put("Stand by", 'Q');
        tvCodes.put("Playback Info Overlay", 'R');
        tvCodes.put("Playback Options Overlay", 'S');
        tvCodes.put("Record Asset Options Overlay", 'T');
        tvCodes.put("Loading", 'U');
        tvCodes.put("TV Menu", 'V');
        tvCodes.put("Series Recording Details", 'W');
        tvCodes.put("Episode Recording Details", 'X');
        tvCodes.put("Scheduled Recording Details", 'Y');
        tvCodes.put("Record Options", 'Z');
        tvCodes.put("Force Upgrade",'a');
        tvCodes.put("Movie Recording Details",'b');
        tvCodes.put("Channel list Series Recording",'c');
        tvCodes.put("Parental Controls",'d');
        tvCodes.put("Toggle Parental Controls",'e');
        tvCodes.put("Terms of Service",'f');
        tvCodes.put("Profile User Education",'g');
        // These lower-case names are separate entries from the capitalised ones above, because
        // HashMap compares keys with String.equals.
        tvCodes.put("guide",'h');
        tvCodes.put("tv",'i');
        tvCodes.put("movies",'j');
        tvCodes.put("search",'k');
        tvCodes.put("Change PIN",'l');
        tvCodes.put("manage setting",'m');
        tvCodes.put("play Restricted content",'n');
        tvCodes.put("Splash",'p');
        tvCodes.put("Manage Profiles",'q');
        tvCodes.put("TV/Network Details",'r');
        tvCodes.put("Network Page",'s');
        tvCodes.put("Settings/About Nielsen Measurement",'t');
        tvCodes.put("Device Info",'u');
        tvCodes.put("Help",'v');
        tvCodes.put("Legal",'w');

        // Many names also appear in the TV table but carry different characters. For example,
        // "Movies" is ')' on TV and '(' here, and "Help" is 'v' on TV and 'x' here. A code
        // therefore only means something together with the table that produced it.
        HashMap<String, Character> appCodes = new HashMap<>();
        appCodes.put("Device Info", '!');
        appCodes.put("Home/Apps", '#');
        appCodes.put("Home/ChannelB", '$');
        appCodes.put("Home/Clips", '%');
        appCodes.put("Home", '&');
        appCodes.put("Home/Featured Music", ':');
        appCodes.put("Movies", '(');
        appCodes.put("Home/LiveOnNow", ')');
        appCodes.put("Home/Music", '*');
        appCodes.put("Home/Networks", '+');
        appCodes.put("RECORDED SCREEN", ',');
        appCodes.put("SCHEDULED RECORDING SCREEN", '-');
        appCodes.put("Search/Results", '.');
        appCodes.put("Home/Services", ';');
        appCodes.put("Shows", '<');
        appCodes.put("Home/Videos", '@');
        appCodes.put("Settings/Web Screen", 'A');
        appCodes.put("Terms of Service", 'B');
        appCodes.put("Shop/Unsubscribe Confirmation Page", 'C');
        appCodes.put("Splash", 'D');
        appCodes.put("Shop/Store Page", 'E');
        appCodes.put("DetailPage/Network", 'F');
        appCodes.put("OBE/Force Upgrade", 'G');
        appCodes.put("OBE/EULA Detail Page", 'H');
        appCodes.put("DetailPage/Segment", 'I');
        appCodes.put("DetailPage/Clip", 'J');
        appCodes.put("DetailPage/Feature", 'K');
        appCodes.put("DetailPage/Episode", 'L');
        appCodes.put("DetailPage/Series", 'M');
        appCodes.put("DetailPage/Program", 'N');
        appCodes.put("DetailPage/Music Video", 'O');
        appCodes.put("DetailPage/Movies", 'P');
        appCodes.put("DetailPage/Channel", 'R');
        appCodes.put("Shop/Pack Details Page", 'S');
        appCodes.put("Module/Child/TV", 'Y');
        appCodes.put("Module/Child/Movies", 'Z');
        appCodes.put("Module/Child/You Might Also Like", 'a');
        appCodes.put("Module/Child/Recurring", 'b');
        appCodes.put("Module/Child/Individually Scheduled", 'c');
        appCodes.put("Module/Child/Episodes", 'd');
        appCodes.put("DetailPage/Network/All Channels", 'e');
        appCodes.put("DetailPage/Network/All Series", 'f');
        appCodes.put("DetailPage/Network/All Movies", 'g');
        appCodes.put("DetailPage/Network/All Music", 'h');
        appCodes.put("DetailPage/Network/All Clips", 'i');
        appCodes.put("OBE/Regional Block", 'j');
        appCodes.put("OBE/Mock Location", 'k');
        appCodes.put("Shop/Pack Options", 'l');
        appCodes.put("Switch Profile", 'm');
        appCodes.put("OBE/EULA Overlay", 'n');
        appCodes.put("OBE/Privacy Policy", 'o');
        appCodes.put("Search/Keyword", 'p');
        appCodes.put("Settings/Accounts", 'q');
        appCodes.put("Manage Recordings", 'r');
        appCodes.put("Manage Recordings/TV/See All", 's');
        appCodes.put("Manage Recordings/Movies/See All", 't');
        appCodes.put("Manage Recordings/TV/Detail Page", 'u');
        appCodes.put("Manage Recordings/Movies/Detail Page", 'v');
        appCodes.put("Settings/About Nielsen Measurement", 'w');
        appCodes.put("Help", 'x');
        appCodes.put("Legal", 'y');
        appCodes.put("Change PIN", 'z');
        // These two entries use the letters 'Q' and 'T', which the sequence above skips, so codes
        // in this table stay unique.
        appCodes.put("Parental Controls",'Q');
        appCodes.put("Toggle Parental Controls",'T');

        // The flag is read only once, during static initialisation. The table and the key are
        // fixed for the life of the class, and any later change in the flag's result is not
        // reflected.
        boolean isFireTV = AppManager.isFireTV();
        screenCodes = isFireTV ? tvCodes : appCodes;
        viewHistoryKey = isFireTV ?
                "tv_screen_view_history" : "screen_view_history";
    }
}
