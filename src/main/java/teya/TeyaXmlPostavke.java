/*
 * Persists the TeyaPostavke settings to an XML properties file under EPOS1 and loads them back.
 * The single table POLJA pairs each key with its getter and setter, so loading and saving always
 * cover the same keys, and a new setting needs only one new entry. ucitajIliKreiraj writes the
 * file from the current values when it is absent. Otherwise it pushes each stored value through
 * its setter. procitajXml and zapisiXml also serve the PKCE settings file.
 */
package teya;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

import bazaKonekcije.PutanjeDirektorija;

/**
 * TeyaPostavke in EPOS1/teya/TeyaPostavke.xml (Properties as XML), one key a value. A key missing
 * from the file gives that value's default.
 */
public final class TeyaXmlPostavke {

    /**
     * One persisted setting: the XML key, a getter whose value is saved as text, and a setter that
     * receives the stored string, or null when the key is absent.
     */
    private record Polje(String kljuc, Supplier<Object> citaj, Consumer<String> postavi) {
    }

    /**
     * Loading calls the setters in this list order, so a setter that depends on another setting
     * sees the earlier entries already loaded.
     */
    private static final List<Polje> POLJA = List.of(
            new Polje("Ukljuceno", TeyaPostavke::getUkljuceno, TeyaPostavke::setUkljuceno),
            new Polje("AplikacijaNaziv", TeyaPostavke::getAplikacijaNaziv, TeyaPostavke::setAplikacijaNaziv),
            new Polje("Provider", TeyaPostavke::getProvider, TeyaPostavke::setProvider),
            new Polje("Okruzenje", TeyaPostavke::getOkruzenje, TeyaPostavke::setOkruzenje),
            new Polje("ApiBaseUrl", TeyaPostavke::getApiBaseUrl, TeyaPostavke::setApiBaseUrl),
            new Polje("AuthorizationUrl", TeyaPostavke::getAuthorizationUrl, TeyaPostavke::setAuthorizationUrl),
            new Polje("TokenUrl", TeyaPostavke::getTokenUrl, TeyaPostavke::setTokenUrl),
            new Polje("RedirectUri", TeyaPostavke::getRedirectUri, TeyaPostavke::setRedirectUri),
            new Polje("OauthScope", TeyaPostavke::getOauthScope, TeyaPostavke::setOauthScope),
            new Polje("Valuta", TeyaPostavke::getValuta, TeyaPostavke::setValuta),
            new Polje("TimeoutSekundi", TeyaPostavke::getTimeoutSekundi, TeyaPostavke::setTimeoutSekundi),
            new Polje("PosLinkClientId", TeyaPostavke::getPosLinkClientId, TeyaPostavke::setPosLinkClientId),
            new Polje("PosLinkClientSecret", TeyaPostavke::getPosLinkClientSecret, TeyaPostavke::setPosLinkClientSecret),
            new Polje("LoginHintEmail", TeyaPostavke::getLoginHintEmail, TeyaPostavke::setLoginHintEmail),
            new Polje("AccessToken", TeyaPostavke::getAccessToken, TeyaPostavke::setAccessToken),
            new Polje("RefreshToken", TeyaPostavke::getRefreshToken, TeyaPostavke::setRefreshToken),
            new Polje("MerchantStoreId", TeyaPostavke::getMerchantStoreId, TeyaPostavke::setMerchantStoreId),
            new Polje("MerchantStoreNaziv", TeyaPostavke::getMerchantStoreNaziv, TeyaPostavke::setMerchantStoreNaziv),
            new Polje("TerminalId", TeyaPostavke::getTerminalId, TeyaPostavke::setTerminalId),
            new Polje("TerminalNaziv", TeyaPostavke::getTerminalNaziv, TeyaPostavke::setTerminalNaziv),
            new Polje("TerminalSerijskiBroj", TeyaPostavke::getTerminalSerijskiBroj, TeyaPostavke::setTerminalSerijskiBroj),
            new Polje("EposInstanceId", TeyaPostavke::getEposInstanceId, TeyaPostavke::setEposInstanceId),
            new Polje("IntegrationsAppPutanja", TeyaPostavke::getIntegrationsAppPutanja, TeyaPostavke::setIntegrationsAppPutanja),
            new Polje("IntegrationsAppUiScale", TeyaPostavke::getIntegrationsAppUiScale, TeyaPostavke::setIntegrationsAppUiScale),
            new Polje("SdkVrsta", TeyaPostavke::getSdkVrsta, TeyaPostavke::setSdkVrsta),
            new Polje("JvmSdkJavaPutanja", TeyaPostavke::getJvmSdkJavaPutanja, TeyaPostavke::setJvmSdkJavaPutanja),
            new Polje("JvmSdkBridgePutanja", TeyaPostavke::getJvmSdkBridgePutanja, TeyaPostavke::setJvmSdkBridgePutanja),
            new Polje("ZadnjaGreska", TeyaPostavke::getZadnjaGreska, TeyaPostavke::setZadnjaGreska));

    private TeyaXmlPostavke() {
    }

    // A missing file is written with the current values.
    public static void ucitajIliKreiraj() {
        File datoteka = datoteka();
        if (!datoteka.isFile()) {
            spremi();
            return;
        }
        Properties postavke = procitajXml(datoteka);
        for (Polje polje : POLJA) {
            // Each entry's setter is called, so a key that is missing from the file passes null
            // rather than leaving the old value untouched.
            polje.postavi().accept(postavke.getProperty(polje.kljuc()));
        }
    }

    public static void spremi() {
        Properties postavke = new Properties();
        for (Polje polje : POLJA) {
            // Values that aren't strings are stored through String.valueOf, and their setters
            // later get them back as text.
            postavke.setProperty(polje.kljuc(), String.valueOf(polje.citaj().get()));
        }
        // The file is rebuilt from POLJA alone, so any key not listed there is dropped on save.
        zapisiXml(datoteka(), postavke);
    }

    // The Properties XML files under EPOS1/teya are read and written through these two.
    public static Properties procitajXml(File datoteka) {
        Properties postavke = new Properties();
        try (InputStream in = new FileInputStream(datoteka)) {
            // loadFromXML accepts only the Properties DTD format that storeToXML writes. A
            // malformed file throws InvalidPropertiesFormatException, an IOException, which is
            // rethrown unchecked.
            postavke.loadFromXML(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return postavke;
    }

    public static void zapisiXml(File datoteka, Properties postavke) {
        // Creates EPOS1/teya on the first save. If that fails, the problem only shows up as the
        // stream's IOException.
        datoteka.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(datoteka)) {
            // A null comment writes no comment element, and the output is UTF-8.
            postavke.storeToXML(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static File datoteka() {
        // The path is resolved on each call, so a change to the EPOS1 root applies to the next
        // load or save.
        return new File(PutanjeDirektorija.getEpos1(), "teya/TeyaPostavke.xml");
    }
}
