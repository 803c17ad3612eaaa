package postavke;

import bazaKonekcije.BazaDrajverSeting;
import bazaKonekcije.Vrijeme;

public final class RadnaGodinaPostavke {

    private RadnaGodinaPostavke() {
    }

    // In memory only; the settings file is not touched.
    public static void primijeniRadnuGodinu(String godina) {
        Vrijeme.setRadnaGodina(godina);
    }

    // Saves the year as RadnaGodina, so the next start uses it too, and applies it.
    public static void spremiIOsvjezi(String godina) {
        BazaDrajverSeting.spremi("RadnaGodina", godina);
        primijeniRadnuGodinu(godina);
    }
}
