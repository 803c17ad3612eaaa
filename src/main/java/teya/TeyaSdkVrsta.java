package teya;

public enum TeyaSdkVrsta {
    WINDOWS_STARI,
    LINUX_JVM;

    // The constant of that name (trimmed, any case); anything else is WINDOWS_STARI.
    public static TeyaSdkVrsta from(String vrijednost) {
        for (TeyaSdkVrsta vrsta : values()) {
            if (vrijednost != null && vrsta.name().equalsIgnoreCase(vrijednost.trim())) {
                return vrsta;
            }
        }
        return WINDOWS_STARI;
    }
}
