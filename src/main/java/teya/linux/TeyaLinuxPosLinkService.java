/*
 * Implements the terminal service by sending named commands to a bridge client and reading the
 * maps it returns. A payment sends the amount, currency, invoice number and description, and the
 * answer's status becomes a TeyaPaymentResult. A logout only checks for an OK status. Every field
 * of an answer is read through tekst.
 */
package teya.linux;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import teya.TeyaPaymentResult;
import teya.TeyaPostavke;
import teya.TeyaTerminalService;

/**
 * The Linux Teya SDK's side, through the bridge program teya-linux-bridge.jar.
 */
public final class TeyaLinuxPosLinkService implements TeyaTerminalService {

    /**
     * One bridge client per service instance, used by both commands.
     */
    private final TeyaLinuxBridgeClient bridge = new TeyaLinuxBridgeClient();

    // APPROVED, DECLINED and CANCELLED are the bridge's definite outcomes; any other answer is an
    // error carrying the bridge's message.
    @Override
    public TeyaPaymentResult naplati(String brojRacuna, BigDecimal iznos, String opis) throws Exception {
        // LinkedHashMap keeps the four arguments in insertion order.
        Map<String, Object> argumenti = new LinkedHashMap<>();
        argumenti.put("amount", iznos);
        // The currency comes from the settings at the time of the call.
        argumenti.put("currency", TeyaPostavke.getValuta());
        argumenti.put("invoiceNumber", brojRacuna);
        argumenti.put("description", opis);
        Map<String, Object> odgovor = bridge.execute("payment", argumenti);
        String poruka = tekst(odgovor, "message");
        // The match ignores case, so "approved" counts as APPROVED. A missing status reads as ""
        // and falls to default as an error.
        switch (tekst(odgovor, "status").toUpperCase(Locale.ROOT)) {
            case "APPROVED":
                return TeyaPaymentResult.odobreno(poruka, tekst(odgovor, "gatewayPaymentId"), tekst(odgovor, "transactionId"),
                        tekst(odgovor, "authorizationCode"), tekst(odgovor, "maskedCardNumber"), tekst(odgovor, "cardScheme"));
            case "DECLINED":
                return TeyaPaymentResult.neodobreno(TeyaPaymentResult.Status.ODBIJENO, poruka);
            case "CANCELLED":
                return TeyaPaymentResult.neodobreno(TeyaPaymentResult.Status.OTKAZANO, poruka);
            default:
                return TeyaPaymentResult.greska(poruka);
        }
    }

    // Any answer but OK is a failed logout.
    @Override
    public void logout() throws Exception {
        Map<String, Object> odgovor = bridge.execute("logout", null);
        // A missing status reads as an empty string, which also fails here.
        if (!"OK".equalsIgnoreCase(tekst(odgovor, "status"))) {
            throw new IllegalStateException("Teya odjava nije uspjela: " + tekst(odgovor, "message"));
        }
    }

    /**
     * Absent keys and null values both give "", and other values are trimmed text, so " APPROVED "
     * still matches.
     */
    private static String tekst(Map<String, Object> odgovor, String kljuc) {
        Object vrijednost = odgovor.get(kljuc);
        return vrijednost == null ? "" : vrijednost.toString().trim();
    }
}
