/*
 * Creates the business unit's folder, which also makes EPOS1 above it, and the teya and kasa
 * folders under EPOS1. Folders that already exist are left as they are, and mkdirs failures are
 * not reported.
 */
package login;

import java.io.File;

import bazaKonekcije.PutanjeDirektorija;

public final class InicijalizacijaDirektorija {

    private InicijalizacijaDirektorija() {
    }

    // Makes the folders the program writes into.
    public static void osigurajDirektorije() {
        new File(PutanjeDirektorija.getPoslovnaJedinica()).mkdirs();
        new File(PutanjeDirektorija.getEpos1(), "teya").mkdirs();
        new File(PutanjeDirektorija.getEpos1(), "kasa").mkdirs();
    }
}
