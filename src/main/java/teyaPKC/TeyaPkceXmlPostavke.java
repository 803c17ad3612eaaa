/*
 * Loads and saves the PKCE settings with the XML helpers of TeyaXmlPostavke, using its own file
 * and an explicit key-by-key mapping. ucitajIliKreiraj writes the file from the current values
 * when it is absent. Otherwise it reads each of the nine keys and passes it through its setter.
 */
package teyaPKC;

import java.io.File;
import java.util.Properties;

import bazaKonekcije.PutanjeDirektorija;
import teya.TeyaXmlPostavke;

/**
 * TeyaPkcePostavke in EPOS1/teya/TeyaPkcePostavke.xml (Properties as XML), one key a value.
 */
public final class TeyaPkceXmlPostavke {

    private TeyaPkceXmlPostavke() {
    }

    // A missing file is written with the current values.
    public static void ucitajIliKreiraj() {
        File datoteka = datoteka();
        if (!datoteka.isFile()) {
            spremi();
            return;
        }
        // Read or parse failures surface as UncheckedIOException from procitajXml.
        Properties postavke = TeyaXmlPostavke.procitajXml(datoteka);
        // A key that is absent from the file clears that value, since each setter turns null into
        // "".
        TeyaPkcePostavke.setLoginHintEmail(postavke.getProperty("LoginHintEmail"));
        TeyaPkcePostavke.setAccessToken(postavke.getProperty("AccessToken"));
        TeyaPkcePostavke.setRefreshToken(postavke.getProperty("RefreshToken"));
        TeyaPkcePostavke.setMerchantStoreId(postavke.getProperty("MerchantStoreId"));
        TeyaPkcePostavke.setMerchantStoreNaziv(postavke.getProperty("MerchantStoreNaziv"));
        TeyaPkcePostavke.setTerminalId(postavke.getProperty("TerminalId"));
        TeyaPkcePostavke.setTerminalNaziv(postavke.getProperty("TerminalNaziv"));
        TeyaPkcePostavke.setTerminalSerijskiBroj(postavke.getProperty("TerminalSerijskiBroj"));
        TeyaPkcePostavke.setZadnjaGreska(postavke.getProperty("ZadnjaGreska"));
    }

    public static void spremi() {
        Properties postavke = new Properties();
        // The getters never return null, so setProperty, which rejects null values, cannot fail
        // here.
        postavke.setProperty("LoginHintEmail", TeyaPkcePostavke.getLoginHintEmail());
        postavke.setProperty("AccessToken", TeyaPkcePostavke.getAccessToken());
        postavke.setProperty("RefreshToken", TeyaPkcePostavke.getRefreshToken());
        postavke.setProperty("MerchantStoreId", TeyaPkcePostavke.getMerchantStoreId());
        postavke.setProperty("MerchantStoreNaziv", TeyaPkcePostavke.getMerchantStoreNaziv());
        postavke.setProperty("TerminalId", TeyaPkcePostavke.getTerminalId());
        postavke.setProperty("TerminalNaziv", TeyaPkcePostavke.getTerminalNaziv());
        postavke.setProperty("TerminalSerijskiBroj", TeyaPkcePostavke.getTerminalSerijskiBroj());
        postavke.setProperty("ZadnjaGreska", TeyaPkcePostavke.getZadnjaGreska());
        // The keys must match those read in ucitajIliKreiraj. A key renamed on one side only would
        // be read back as empty.
        TeyaXmlPostavke.zapisiXml(datoteka(), postavke);
    }

    private static File datoteka() {
        return new File(PutanjeDirektorija.getEpos1(), "teya/TeyaPkcePostavke.xml");
    }
}
