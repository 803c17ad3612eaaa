package teya;

import login.InicijalizacijaDirektorija;

import teyaPKC.TeyaPkcePostavke;
import teyaPKC.TeyaPkceXmlPostavke;

/**
 * Disconnecting clears both the Teya and the PKCE settings.
 */
public final class TeyaOdspajanjeService {

	private TeyaOdspajanjeService() {
	}

	public static void main(String[] args) throws Exception {
		InicijalizacijaDirektorija.osigurajDirektorije();
		odspojiTeyu();
		System.out.println("Teya je odspojena.");
		System.exit(0);
	}

	// Odgovornost: odjava s Teye i brisanje lokalnih podataka Teya i PKCE veze.
	// Rezultat: obrisani su store, terminal i sesijski podaci, spremljene su obje postavke i obrisana je zastita aktivne naplate.
	public static void odspojiTeyu() throws Exception {
		// Logout runs first. If it throws, no local data is cleared and the exception reaches the
		// caller.
		TeyaTerminalServiceFactory.kreiraj().logout();

		TeyaPostavke.setLoginHintEmail("");
		TeyaPostavke.setAccessToken("");
		TeyaPostavke.setRefreshToken("");
		TeyaPostavke.setMerchantStoreId("");
		TeyaPostavke.setMerchantStoreNaziv("");
		TeyaPostavke.setTerminalId("");
		TeyaPostavke.setTerminalNaziv("");
		TeyaPostavke.setTerminalSerijskiBroj("");
		TeyaPostavke.setZadnjaGreska("");
		// Each settings set is saved on its own after clearing, here and for PKCE below.
		TeyaXmlPostavke.spremi();

		TeyaPkcePostavke.setLoginHintEmail("");
		TeyaPkcePostavke.setAccessToken("");
		TeyaPkcePostavke.setRefreshToken("");
		TeyaPkcePostavke.setMerchantStoreId("");
		TeyaPkcePostavke.setMerchantStoreNaziv("");
		TeyaPkcePostavke.setTerminalId("");
		TeyaPkcePostavke.setTerminalNaziv("");
		TeyaPkcePostavke.setTerminalSerijskiBroj("");
		TeyaPkcePostavke.setZadnjaGreska("");
		TeyaPkceXmlPostavke.spremi();

		// Brise se i zapis zastite od duple naplate.
		TeyaAktivnaNaplataZastita.obrisi();

		TeyaDnevnik.log("Teya je odspojena. Obrisani su store, terminal i sesijski podaci.");
	}
}
