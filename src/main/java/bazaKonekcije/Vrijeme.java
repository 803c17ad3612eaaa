/*
 * Keeps the working year as a string. The first read takes RadnaGodina from the settings, or the
 * current calendar year if that key is blank. After that only setRadnaGodina changes the year, so
 * later edits to the settings file are not picked up.
 */
package bazaKonekcije;

import java.time.Year;

public final class Vrijeme {

    // The working year in memory, read from the settings on first use.
    private static String radnaGodina;

    private Vrijeme() {
    }

    public static String getRadnaGodina() {
        if (radnaGodina == null) {
            radnaGodina = BazaDrajverSeting.procitaj("RadnaGodina", getTekucaGodina());
        }
        return radnaGodina;
    }

    /**
     * The value is stored as given. Setting null makes the next getRadnaGodina read the settings
     * again.
     */
    public static void setRadnaGodina(String radnaGodina) {
        Vrijeme.radnaGodina = radnaGodina;
    }

    public static String getTekucaGodina() {
        return String.valueOf(Year.now().getValue());
    }

    public static boolean jeRadnaGodinaTekuca() {
        return getTekucaGodina().equals(getRadnaGodina());
    }
}
