package bazaKonekcije;

import java.io.File;

public final class PutanjeDirektorija {

    private PutanjeDirektorija() {
    }

    public static String getEpos1() {
        return KorijenskiFolder.getKorijen();
    }

    // The business unit's folder, where the yearly databases lie.
    public static String getPoslovnaJedinica() {
        return new File(getEpos1(), "PJ1").getPath();
    }
}
