/*
 * Holds the PKCE connection's state in static fields: the login hint, the access and refresh
 * tokens, the chosen merchant store and terminal, and the last error. Every setter passes its
 * input through prazno, and every field starts as "", so the non-null rule holds from class load
 * onward. The state is shared by every caller in the process, and TeyaPkceXmlPostavke loads it
 * from disk and saves it back.
 */
package teyaPKC;

/**
 * Static settings of the PKCE connection. Every value is kept trimmed, and blank input gives "",
 * so getters never return null.
 */
public final class TeyaPkcePostavke {

    /**
     * The empty initial values keep the getters non-null even before any setter or load has run.
     */
    private static String loginHintEmail = "";
    private static String accessToken = "";
    private static String refreshToken = "";
    private static String merchantStoreId = "";
    private static String merchantStoreNaziv = "";
    private static String terminalId = "";
    private static String terminalNaziv = "";
    private static String terminalSerijskiBroj = "";
    private static String zadnjaGreska = "";

    private TeyaPkcePostavke() {
    }

    public static String getLoginHintEmail() {
        return loginHintEmail;
    }

    public static void setLoginHintEmail(String loginHintEmail) {
        TeyaPkcePostavke.loginHintEmail = prazno(loginHintEmail);
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        // Tokens are trimmed as well, so whitespace around a pasted value is removed.
        TeyaPkcePostavke.accessToken = prazno(accessToken);
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        TeyaPkcePostavke.refreshToken = prazno(refreshToken);
    }

    public static String getMerchantStoreId() {
        return merchantStoreId;
    }

    public static void setMerchantStoreId(String merchantStoreId) {
        TeyaPkcePostavke.merchantStoreId = prazno(merchantStoreId);
    }

    public static String getMerchantStoreNaziv() {
        return merchantStoreNaziv;
    }

    public static void setMerchantStoreNaziv(String merchantStoreNaziv) {
        TeyaPkcePostavke.merchantStoreNaziv = prazno(merchantStoreNaziv);
    }

    public static String getTerminalId() {
        return terminalId;
    }

    public static void setTerminalId(String terminalId) {
        TeyaPkcePostavke.terminalId = prazno(terminalId);
    }

    public static String getTerminalNaziv() {
        return terminalNaziv;
    }

    public static void setTerminalNaziv(String terminalNaziv) {
        TeyaPkcePostavke.terminalNaziv = prazno(terminalNaziv);
    }

    public static String getTerminalSerijskiBroj() {
        return terminalSerijskiBroj;
    }

    public static void setTerminalSerijskiBroj(String terminalSerijskiBroj) {
        TeyaPkcePostavke.terminalSerijskiBroj = prazno(terminalSerijskiBroj);
    }

    public static String getZadnjaGreska() {
        return zadnjaGreska;
    }

    public static void setZadnjaGreska(String zadnjaGreska) {
        TeyaPkcePostavke.zadnjaGreska = prazno(zadnjaGreska);
    }

    /**
     * For example "  abc " becomes "abc", while "   " and null both become "".
     */
    private static String prazno(String vrijednost) {
        return vrijednost == null ? "" : vrijednost.trim();
    }
}
