package bazaKonekcije;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The root of all data: the folder EPOS1 in the working directory the program is started from.
 */
public final class KorijenskiFolder {

    /**
     * The old fixed root C:\EPOS1 (either slash, any case); group 1 is the rest of the path.
     */
    private static final Pattern STARI_KORIJEN = Pattern.compile("^c:[\\\\/]epos1((?:[\\\\/].*)?)$", Pattern.CASE_INSENSITIVE);

    private KorijenskiFolder() {
    }

    public static String getKorijen() {
        return new File("EPOS1").getAbsolutePath();
    }

    // A path under the old root comes back as the same place under today's root; any other path is unchanged.
    public static String premjestiStaruEposPutanju(String putanja) {
        Matcher matcher = STARI_KORIJEN.matcher(putanja);
        return matcher.matches() ? getKorijen() + matcher.group(1).replace('\\', '/') : putanja;
    }
}
