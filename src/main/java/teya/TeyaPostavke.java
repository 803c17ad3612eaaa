/*
 * Holds the payment-terminal integration settings as process-wide static strings, each with its
 * own getter and setter. Every string setter and getter passes its value through praznoIli, so
 * stored text is trimmed and null or blank input falls back to that setting's default; the string
 * getters therefore never return null. The environment and SDK kind are kept as enum names and
 * parsed on each read. The timeout is kept as text and parsed with a fallback, and the
 * authorization URL gets extra cleanup on write. imaOsnovnuKonfiguraciju reports whether the three
 * values needed to reach the service are present.
 */
package teya;

public final class TeyaPostavke {

    /**
     * Only the exact text "1" counts as enabled in jeUkljuceno. Any other value, including "true"
     * or "yes", leaves the integration off.
     */
    private static String ukljuceno = "0";
    private static String aplikacijaNaziv = "EPOS_BBSJP";
    private static String provider = "TEYA";
    /**
     * Kept as the enum constant's name rather than the enum itself, so getOkruzenje has to convert
     * it with TeyaOkruzenje.from on every read.
     */
    private static String okruzenje = TeyaOkruzenje.TEST.name();
    private static String apiBaseUrl = "https://api.teya.com";
    private static String authorizationUrl = "https://id.teya.com/oauth/v2/authorize";
    private static String tokenUrl = "https://id.teya.com/oauth/v2/oauth-token";
    private static String redirectUri = "http://127.0.0.1:38471/teya/oauth/callback";
    /**
     * The default is empty and the setter also falls back to empty, so a blank scope stays blank
     * instead of being replaced.
     */
    private static String oauthScope = "";
    private static String valuta = "EUR";
    /**
     * Kept as text so the setter accepts any string; a non-numeric value is caught only when
     * getTimeoutSekundi parses it.
     */
    private static String timeoutSekundi = "90";
    /**
     * The client id, the client secret and the EPOS instance id are the three values
     * imaOsnovnuKonfiguraciju requires to be non-blank.
     */
    private static String posLinkClientId = "";
    private static String posLinkClientSecret = "";
    private static String loginHintEmail = "";
    /**
     * Both tokens default to empty, and a null passed to their setters is stored as empty rather
     * than null.
     */
    private static String accessToken = "";
    private static String refreshToken = "";
    private static String merchantStoreId = "";
    private static String merchantStoreNaziv = "";
    private static String terminalId = "";
    private static String terminalNaziv = "";
    private static String terminalSerijskiBroj = "";
    private static String eposInstanceId = "";
    private static String integrationsAppPutanja = "";
    /**
     * The scale is stored as text and is never parsed in this class, so a malformed value is kept
     * as it is.
     */
    private static String integrationsAppUiScale = "1.20";
    /**
     * Unlike okruzenje, setSdkVrsta stores the name of whatever TeyaSdkVrsta.from returns, so this
     * holds an enum name rather than raw user text.
     */
    private static String sdkVrsta = TeyaSdkVrsta.WINDOWS_STARI.name();
    /**
     * A bare "java" relies on the process launcher finding the executable on the PATH.
     */
    private static String jvmSdkJavaPutanja = "java";
    private static String jvmSdkBridgePutanja = "";
    private static String zadnjaGreska = "";

    /**
     * The class is used only through its static members, so it is never instantiated.
     */
    private TeyaPostavke() {
    }

    public static boolean jeUkljuceno() {
        return "1".equals(getUkljuceno());
    }

    public static String getUkljuceno() {
        return praznoIli(ukljuceno, "0");
    }

    public static void setUkljuceno(String ukljuceno) {
        TeyaPostavke.ukljuceno = praznoIli(ukljuceno, "0");
    }

    public static String getAplikacijaNaziv() {
        return praznoIli(aplikacijaNaziv, "EPOS_BBSJP");
    }

    public static void setAplikacijaNaziv(String aplikacijaNaziv) {
        TeyaPostavke.aplikacijaNaziv = praznoIli(aplikacijaNaziv, "EPOS_BBSJP");
    }

    public static String getProvider() {
        return praznoIli(provider, "TEYA");
    }

    public static void setProvider(String provider) {
        TeyaPostavke.provider = praznoIli(provider, "TEYA");
    }

    public static String getApiBaseUrl() {
        return praznoIli(apiBaseUrl, "https://api.teya.com");
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        TeyaPostavke.apiBaseUrl = praznoIli(apiBaseUrl, "https://api.teya.com");
    }

    public static String getTokenUrl() {
        return praznoIli(tokenUrl, "https://id.teya.com/oauth/v2/oauth-token");
    }

    public static void setTokenUrl(String tokenUrl) {
        TeyaPostavke.tokenUrl = praznoIli(tokenUrl, "https://id.teya.com/oauth/v2/oauth-token");
    }

    public static String getAuthorizationUrl() {
        return praznoIli(authorizationUrl, "https://id.teya.com/oauth/v2/authorize");
    }

    public static void setAuthorizationUrl(String authorizationUrl) {
        TeyaPostavke.authorizationUrl = normalizirajAuthorizationUrl(authorizationUrl);
    }

    public static String getRedirectUri() {
        return praznoIli(redirectUri, "http://127.0.0.1:38471/teya/oauth/callback");
    }

    public static void setRedirectUri(String redirectUri) {
        TeyaPostavke.redirectUri = praznoIli(redirectUri, "http://127.0.0.1:38471/teya/oauth/callback");
    }

    public static String getOauthScope() {
        return praznoIli(oauthScope, "");
    }

    public static void setOauthScope(String oauthScope) {
        TeyaPostavke.oauthScope = praznoIli(oauthScope, "");
    }

    /**
     * setOkruzenje stores trimmed text without checking it, so converting that text to an enum
     * happens here, on each call.
     */
    public static TeyaOkruzenje getOkruzenje() {
        return TeyaOkruzenje.from(okruzenje);
    }

    public static void setOkruzenje(String okruzenje) {
        TeyaPostavke.okruzenje = praznoIli(okruzenje, TeyaOkruzenje.TEST.name());
    }

    public static String getValuta() {
        return praznoIli(valuta, "EUR");
    }

    public static void setValuta(String valuta) {
        TeyaPostavke.valuta = praznoIli(valuta, "EUR");
    }

    /**
     * Both blank text and unparsable text give 90. For example, " 45 " is trimmed to "45" and
     * returns 45, while "abc" throws inside parseInt and returns 90. A negative number such as
     * "-5" is returned as it is.
     */
    public static int getTimeoutSekundi() {
        try {
            return Integer.parseInt(praznoIli(timeoutSekundi, "90"));
        } catch (Exception e) {
            return 90;
        }
    }

    public static void setTimeoutSekundi(String timeoutSekundi) {
        TeyaPostavke.timeoutSekundi = praznoIli(timeoutSekundi, "90");
    }

    public static String getPosLinkClientId() {
        return praznoIli(posLinkClientId, "");
    }

    public static void setPosLinkClientId(String posLinkClientId) {
        TeyaPostavke.posLinkClientId = praznoIli(posLinkClientId, "");
    }

    public static String getPosLinkClientSecret() {
        return praznoIli(posLinkClientSecret, "");
    }

    public static void setPosLinkClientSecret(String posLinkClientSecret) {
        TeyaPostavke.posLinkClientSecret = praznoIli(posLinkClientSecret, "");
    }

    public static String getLoginHintEmail() {
        return praznoIli(loginHintEmail, "");
    }

    public static void setLoginHintEmail(String loginHintEmail) {
        TeyaPostavke.loginHintEmail = praznoIli(loginHintEmail, "");
    }

    public static String getAccessToken() {
        return praznoIli(accessToken, "");
    }

    public static void setAccessToken(String accessToken) {
        TeyaPostavke.accessToken = praznoIli(accessToken, "");
    }

    public static String getRefreshToken() {
        return praznoIli(refreshToken, "");
    }

    public static void setRefreshToken(String refreshToken) {
        TeyaPostavke.refreshToken = praznoIli(refreshToken, "");
    }

    public static String getMerchantStoreId() {
        return praznoIli(merchantStoreId, "");
    }

    public static void setMerchantStoreId(String merchantStoreId) {
        TeyaPostavke.merchantStoreId = praznoIli(merchantStoreId, "");
    }

    public static String getMerchantStoreNaziv() {
        return praznoIli(merchantStoreNaziv, "");
    }

    public static void setMerchantStoreNaziv(String merchantStoreNaziv) {
        TeyaPostavke.merchantStoreNaziv = praznoIli(merchantStoreNaziv, "");
    }

    public static String getTerminalId() {
        return praznoIli(terminalId, "");
    }

    public static void setTerminalId(String terminalId) {
        TeyaPostavke.terminalId = praznoIli(terminalId, "");
    }

    public static String getTerminalNaziv() {
        return praznoIli(terminalNaziv, "");
    }

    public static void setTerminalNaziv(String terminalNaziv) {
        TeyaPostavke.terminalNaziv = praznoIli(terminalNaziv, "");
    }

    public static String getTerminalSerijskiBroj() {
        return praznoIli(terminalSerijskiBroj, "");
    }

    public static void setTerminalSerijskiBroj(String terminalSerijskiBroj) {
        TeyaPostavke.terminalSerijskiBroj = praznoIli(terminalSerijskiBroj, "");
    }

    public static String getEposInstanceId() {
        return praznoIli(eposInstanceId, "");
    }

    public static void setEposInstanceId(String eposInstanceId) {
        TeyaPostavke.eposInstanceId = praznoIli(eposInstanceId, "");
    }

    public static String getIntegrationsAppPutanja() {
        return praznoIli(integrationsAppPutanja, "");
    }

    public static void setIntegrationsAppPutanja(String integrationsAppPutanja) {
        TeyaPostavke.integrationsAppPutanja = praznoIli(integrationsAppPutanja, "");
    }

    public static String getIntegrationsAppUiScale() {
        return praznoIli(integrationsAppUiScale, "1.20");
    }

    public static void setIntegrationsAppUiScale(String integrationsAppUiScale) {
        TeyaPostavke.integrationsAppUiScale = praznoIli(integrationsAppUiScale, "1.20");
    }

    public static TeyaSdkVrsta getSdkVrsta() {
        return TeyaSdkVrsta.from(sdkVrsta);
    }

    /**
     * The value is converted on write as well as on read, so the stored name is the enum's own
     * spelling and not the caller's input.
     */
    public static void setSdkVrsta(String sdkVrsta) {
        TeyaPostavke.sdkVrsta = TeyaSdkVrsta.from(sdkVrsta).name();
    }

    public static String getJvmSdkJavaPutanja() {
        return praznoIli(jvmSdkJavaPutanja, "java");
    }

    public static void setJvmSdkJavaPutanja(String jvmSdkJavaPutanja) {
        TeyaPostavke.jvmSdkJavaPutanja = praznoIli(jvmSdkJavaPutanja, "java");
    }

    public static String getJvmSdkBridgePutanja() {
        return praznoIli(jvmSdkBridgePutanja, "");
    }

    public static void setJvmSdkBridgePutanja(String jvmSdkBridgePutanja) {
        TeyaPostavke.jvmSdkBridgePutanja = praznoIli(jvmSdkBridgePutanja, "");
    }

    public static String getZadnjaGreska() {
        return praznoIli(zadnjaGreska, "");
    }

    public static void setZadnjaGreska(String zadnjaGreska) {
        TeyaPostavke.zadnjaGreska = praznoIli(zadnjaGreska, "");
    }

    /**
     * Tokens, store and terminal fields are not checked here, so a true result only means these
     * three values are non-blank after trimming.
     */
    public static boolean imaOsnovnuKonfiguraciju() {
        return !getPosLinkClientId().isEmpty()
                && !getPosLinkClientSecret().isEmpty()
                && !getEposInstanceId().isEmpty();
    }

    /**
     * Null or whitespace-only input returns the fallback unchanged; anything else returns a
     * trimmed copy. For example, "  EUR " becomes "EUR", and "   " becomes the fallback.
     */
    private static String praznoIli(String vrijednost, String fallback) {
        return vrijednost == null || vrijednost.trim().isEmpty() ? fallback : vrijednost.trim();
    }

    /**
     * Blank input becomes the default authorize endpoint first, so the checks below always work on
     * non-null, trimmed text.
     */
    private static String normalizirajAuthorizationUrl(String vrijednost) {
        String url = praznoIli(vrijednost, "https://id.teya.com/oauth/v2/authorize");
        // the oauth-authorize form is replaced by the standard authorize endpoint
        if (("https://id.teya.com/oauth/v2/oauth-authorize".equalsIgnoreCase(url))
                || ("https://id.teya.com/oauth/v2/oauth-authorize?".equalsIgnoreCase(url))) {
            return "https://id.teya.com/oauth/v2/authorize";
        }
        // Trailing "?" and "&" characters are removed one at a time until neither remains, so a
        // URL ending in "?&" loses both. Query parameters can then be appended to a bare endpoint.
        while (url.endsWith("?") || url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
