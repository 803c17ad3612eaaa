package postavke;

import bazaKonekcije.BazaDrajverSeting;

public final class FirmaPostavke {

    private FirmaPostavke() {
    }

    // Blank by default, so the callers' own fallbacks apply.
    public static String getRecordIDPrimke() {
        return BazaDrajverSeting.procitaj("RecordIDPrimke", "");
    }

    public static String getLokacija() {
        return BazaDrajverSeting.procitaj("Lokacija", "");
    }
}
