package teya;

import java.math.BigDecimal;

/**
 * STAND-IN, not the real service: the old Windows Teya SDK cannot run here, and the factory never
 * picks this class on Linux. Its payment answers NIJE_KONFIGURIRANO; its logout does nothing.
 */
public final class TeyaPosLinkService implements TeyaTerminalService {

    @Override
    public TeyaPaymentResult naplati(String brojRacuna, BigDecimal iznos, String opis) {
        return TeyaPaymentResult.neodobreno(TeyaPaymentResult.Status.NIJE_KONFIGURIRANO,
                "Windows Teya SDK nije dostupan.");
    }

    @Override
    public void logout() {
    }
}
