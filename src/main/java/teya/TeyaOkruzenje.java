package teya;

public enum TeyaOkruzenje {
    TEST,
    PRODUKCIJA;

    // The constant of that name (trimmed, any case); anything else is TEST.
    public static TeyaOkruzenje from(String vrijednost) {
        for (TeyaOkruzenje okruzenje : values()) {
            if (vrijednost != null && okruzenje.name().equalsIgnoreCase(vrijednost.trim())) {
                return okruzenje;
            }
        }
        return TEST;
    }
}
