/*
 * Starts a card payment. When the basic configuration is lacking, no terminal is asked and the
 * result is NIJE_KONFIGURIRANO, listing the empty settings. Otherwise the charge goes to the
 * service the factory gives. With all three settings empty, the message ends "Nedostaje: Client
 * ID, Client secret, EPOS instance ID.".
 */
package teya;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class TeyaPlacanjeFacade {

    private TeyaPlacanjeFacade() {
    }

    // Without the basic configuration no terminal is asked; the result names what is missing.
    public static TeyaPaymentResult pokreniNaplatu(String brojRacuna, BigDecimal iznos, String opis) throws Exception {
        if (!TeyaPostavke.imaOsnovnuKonfiguraciju()) {
            List<String> nedostaje = new ArrayList<>();
            if (TeyaPostavke.getPosLinkClientId().isEmpty()) {
                nedostaje.add("Client ID");
            }
            if (TeyaPostavke.getPosLinkClientSecret().isEmpty()) {
                nedostaje.add("Client secret");
            }
            if (TeyaPostavke.getEposInstanceId().isEmpty()) {
                nedostaje.add("EPOS instance ID");
            }
            return TeyaPaymentResult.neodobreno(TeyaPaymentResult.Status.NIJE_KONFIGURIRANO,
                    "Teya nije konfigurirana. Nedostaje: " + String.join(", ", nedostaje) + ".");
        }
        // Exceptions from the chosen service reach the caller unchanged.
        return TeyaTerminalServiceFactory.kreiraj().naplati(brojRacuna, iznos, opis);
    }
}
