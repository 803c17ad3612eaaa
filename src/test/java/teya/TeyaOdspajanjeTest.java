/*
 * Tests disconnecting Teya. It reuses TeyaPlacanjeTest's setup and fills both the old and the PKCE
 * settings with account data, then records an active payment guard. With the bridge jar moved
 * away, the logout must throw and change nothing. With the jar back, every account key in both XML
 * files must be empty, the guard must be gone and the log must show the bridge's logout and the
 * disconnection. The client id is kept.
 */
package teya;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static teya.TeyaPlacanjeTest.TEYA;
import static teya.TeyaPlacanjeTest.log;
import static teya.TeyaPlacanjeTest.xml;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import teyaPKC.TeyaPkcePostavke;

class TeyaOdspajanjeTest {

    @BeforeEach
    void pripremi() throws Exception {
        // The other class's @BeforeEach is called by hand, which gives the same fresh EPOS1,
        // bridge jar and configured Teya.
        new TeyaPlacanjeTest().pripremi();
    }

    @Test
    void odspajanje() throws Exception {
        TeyaPostavke.setAccessToken("token");
        TeyaPostavke.setTerminalId("T1");
        TeyaPostavke.setZadnjaGreska("stara greska");
        TeyaPkcePostavke.setAccessToken("pkce-token");
        TeyaPkcePostavke.setMerchantStoreId("S1");
        TeyaAktivnaNaplataZastita.oznaciPokretanje("R-1", BigDecimal.TEN, "EUR");
        Path jar = TEYA.resolve("teya-linux-bridge.jar");
        // The jar goes outside the teya folder, so the service cannot find the bridge there.
        Files.move(jar, Path.of("EPOS1", "bridge.jar"));

        // a failed logout clears nothing and reaches the caller
        Exception greska = assertThrows(IllegalStateException.class, TeyaOdspajanjeService::odspojiTeyu);
        assertTrue(greska.getMessage().startsWith("Ne mogu pronaci Linux Teya SDK bridge"));
        // S1 was stored by the shared setup and must survive the failed logout.
        assertEquals("S1", TeyaPostavke.getMerchantStoreId());
        assertEquals("pkce-token", TeyaPkcePostavke.getAccessToken());
        assertEquals("token", xml("TeyaPostavke.xml").getProperty("AccessToken"));
        assertNotNull(TeyaAktivnaNaplataZastita.ucitaj());

        Files.move(Path.of("EPOS1", "bridge.jar"), jar);
        TeyaOdspajanjeService.odspojiTeyu();
        for (String datoteka : List.of("TeyaPostavke.xml", "TeyaPkcePostavke.xml")) {
            for (String kljuc : List.of("LoginHintEmail", "AccessToken", "RefreshToken", "MerchantStoreId", "MerchantStoreNaziv",
                    "TerminalId", "TerminalNaziv", "TerminalSerijskiBroj", "ZadnjaGreska")) {
                assertEquals("", xml(datoteka).getProperty(kljuc), datoteka + " " + kljuc);
            }
        }
        // The client id set in setup is not an account key and stays after disconnecting.
        assertEquals("klijent", xml("TeyaPostavke.xml").getProperty("PosLinkClientId"));
        assertNull(TeyaAktivnaNaplataZastita.ucitaj());
        // (?s) lets .* cross line ends: the bridge's plain output line must appear in teya.log,
        // followed later by the disconnection message.
        assertTrue(log().matches("(?s).*Teya Linux SDK: Teya bridge stand-in: logout\\R.*\\| Teya je odspojena\\..*"));
    }
}
