/*
 * Gives the till's table names from the settings, read again on each call, with defaults when
 * blank. It also keeps the payment method in memory only, so it starts as G on every run.
 */
package postavke;

import bazaKonekcije.BazaDrajverSeting;

public final class BlagajnaPostavke {

    // The till's payment method: G = cash, K = card.
    private static String naciniPlacanja = "G";

    private BlagajnaPostavke() {
    }

    public static String getImeTblRacuni() {
        return BazaDrajverSeting.procitaj("ImeTblRacuni", "RacuniBL11");
    }

    public static String getImeTblstavkeRacuni() {
        return BazaDrajverSeting.procitaj("ImeTblstavkeRacuni", "RacStavkeBL11");
    }

    public static String getNaciniPlacanja() {
        return naciniPlacanja;
    }

    /**
     * The value is stored as given; nothing checks it against G or K.
     */
    public static void setNaciniPlacanja(String naciniPlacanja) {
        BlagajnaPostavke.naciniPlacanja = naciniPlacanja;
    }
}
