package teya;

import java.math.BigDecimal;

/**
 * One Teya SDK's side: the card payment on the terminal and the logout.
 */
public interface TeyaTerminalService {

    TeyaPaymentResult naplati(String brojRacuna, BigDecimal iznos, String opis) throws Exception;

    void logout() throws Exception;
}
