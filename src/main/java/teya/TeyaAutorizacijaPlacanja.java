/*
 * Decides whether issuing a receipt may go on after a card payment through the Teya terminal.
 * autoriziraj first checks whether card authorization applies at all. It then reads a persisted
 * guard record of earlier attempts, so that an uncertain previous charge for the same receipt is
 * not repeated without the operator's decision, and only then asks the payment facade to charge. A
 * charge that is not approved switches the payment method to cash, warns the operator, stores the
 * last error in the Teya settings and logs it. The guard is marked before each charge and cleared
 * once the outcome is settled.
 */
package teya;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JOptionPane;

import kasa.VrstaKartice;

import login.InicijalizacijaDirektorija;

import postavke.BlagajnaPostavke;

public final class TeyaAutorizacijaPlacanja {

	/**
	 * Both notes are appended to a failure message only when its text lacks their key phrase, so a
	 * facade message that already carries them is not doubled.
	 */
	private static final String PORUKA_O_OTVORENOM_RACUNU = "\n\nRacun ostaje otvoren. Mozes ponovno pokusati naplatu karticom ili promijeniti nacin placanja.";
	private static final String PORUKA_O_GOTOVINI = "\n\nNacin placanja je vracen na gotovinu. Nakon ponistenja karticnog placanja iduce izdavanje racuna ide gotovinom.";
	private static final int BROJ_LOG_LINIJA_U_POPUPU = 20;

	/**
	 * Operator's choice when a guard record exists for the same receipt; NASTAVI_NOVI_POKUSAJ is
	 * also returned when there is none.
	 */
	private enum OdlukaNesigurneNaplate {
		NASTAVI_NOVI_POKUSAJ,
		POTVRDI_VEC_PROVEDENO,
		ODUSTANI
	}

	private TeyaAutorizacijaPlacanja() {
	}

	// The till's part: brojRacuna iznos nacinPlacanja; prints the answer, exit code 0 only when approved.
	public static void main(String[] args) {
		InicijalizacijaDirektorija.osigurajDirektorije();
		BlagajnaPostavke.setNaciniPlacanja(args[2]);
		boolean odobreno = autoriziraj(null, args[0], new BigDecimal(args[1]));
		System.out.println("Autorizirano: " + odobreno);
		System.exit(odobreno ? 0 : 1);
	}

	public static boolean trebaAutorizacijuKartice() {
		// Settings are loaded or created first so jeUkljuceno reads the stored state. The result
		// is true only for method "K" in either case with optional spaces, e.g. " k ", and Teya
		// switched on; a null method counts as empty and gives false.
		TeyaXmlPostavke.ucitajIliKreiraj();
		return "K".equalsIgnoreCase(tekst(BlagajnaPostavke.getNaciniPlacanja())) &&
			   TeyaPostavke.jeUkljuceno();
	}

	// Odgovornost: odlucuje smije li izdavanje racuna nastaviti nakon karticnog placanja i vraca sustav na gotovinu ako placanje nije prošlo.
	// Rezultat: vraca true kad autorizacija nije potrebna ili je placanje potvrđeno; kod odustajanja ili greske vraca false.
	public static boolean autoriziraj(Component parent, String brojRacuna, BigDecimal iznos) {
		if(!trebaAutorizacijuKartice()) {
			return true;
		}

		OdlukaNesigurneNaplate odluka = provjeriNesiguranPrethodniPokusaj(parent, brojRacuna, iznos);
		// Cancelling returns false without touching the guard or the payment method.
		if(odluka == OdlukaNesigurneNaplate.ODUSTANI) {
			return false;
		}

		Date vrijemeZahtjeva = new Date();
		TeyaPaymentResult rezultat = null;
		String opis = "Racun " + tekst(brojRacuna);
		// Manual confirmation records a synthetic approved result with empty identifiers, clears
		// the guard and returns true, so the terminal is not charged again.
		if(odluka == OdlukaNesigurneNaplate.POTVRDI_VEC_PROVEDENO) {
			rezultat = TeyaPaymentResult.odobreno(
					"Karticno placanje je rucno potvrdeno na temelju prethodno provedene Teya naplate.",
					"", "", "", "", "");
			TeyaAktivnaNaplataZastita.obrisi();
			spremiEvidenciju(brojRacuna, iznos, opis, rezultat, vrijemeZahtjeva, new Date());
			TeyaDnevnik.log("Rucno potvrdeno prethodno provedeno karticno placanje za racun " + brojRacuna + ". Nastavljam na ispis i fiskalizaciju bez novog terecenja.");
			return true;
		}

		try {
			// Pokretanje se biljezi u zastiti prije poziva terminalu, kako bi se nesiguran ishod kasnije mogao prepoznati.
			TeyaAktivnaNaplataZastita.oznaciPokretanje(brojRacuna, iznos, TeyaPostavke.getValuta());
			rezultat = TeyaPlacanjeFacade.pokreniNaplatu(brojRacuna, iznos, opis);
			if(rezultat.jeOdobreno()) {
				TeyaAktivnaNaplataZastita.obrisi();
				TeyaDnevnik.log("Karticno placanje odobreno za racun " + brojRacuna + " | gatewayPaymentId=" + rezultat.getGatewayPaymentId());
				return true;
			}
			// Cancelled, declined or not configured mean the charge is settled as not made, so the
			// guard is cleared. Any other non-approved status marks the guard as uncertain, so the
			// next attempt for this receipt prompts the operator first.
			if(rezultat.getStatus() == TeyaPaymentResult.Status.OTKAZANO ||
			   rezultat.getStatus() == TeyaPaymentResult.Status.ODBIJENO ||
			   rezultat.getStatus() == TeyaPaymentResult.Status.NIJE_KONFIGURIRANO) {
				TeyaAktivnaNaplataZastita.obrisi();
			}
			else {
				TeyaAktivnaNaplataZastita.oznaciNeizvjesno(
						brojRacuna,
						iznos,
						TeyaPostavke.getValuta(),
						rezultat.getPoruka());
			}
			String poruka = rezultat.getPoruka();
			if(poruka == null || poruka.trim().isEmpty()) {
				poruka = "Karticno placanje nije odobreno.";
			}
			// After the switch to "G", a later autoriziraj call returns true at once, because
			// trebaAutorizacijuKartice then sees a non-card method.
			prebaciNaGotovinu();
			if(!poruka.contains("Racun ostaje otvoren")) {
				poruka += PORUKA_O_OTVORENOM_RACUNU;
			}
			if(!poruka.contains("iduce izdavanje racuna ide gotovinom")) {
				poruka += PORUKA_O_GOTOVINI;
			}
			String tehnickiTrag = "";
			// Only errors and missing configuration get the technical trace, the second detail
			// dialog and an exception log entry; cancellations and refusals show the plain
			// warning.
			if(rezultat.getStatus() == TeyaPaymentResult.Status.GRESKA ||
			   rezultat.getStatus() == TeyaPaymentResult.Status.NIJE_KONFIGURIRANO) {
				tehnickiTrag = "\n\nTehnicki trag:\n" +
					TeyaDnevnik.detaljiTrenutnogPoziva("Teya rezultat za racun " + brojRacuna + ": " + poruka);
				String zadnjiLog = TeyaDnevnik.zadnjeLinije(BROJ_LOG_LINIJA_U_POPUPU);
				if(!zadnjiLog.isEmpty()) {
					tehnickiTrag += "\n\nZadnjih " + BROJ_LOG_LINIJA_U_POPUPU + " linija Teya loga:\n" + zadnjiLog;
				}
				TeyaDnevnik.logException("Teya neodobren rezultat za racun " + brojRacuna, new IllegalStateException(poruka));
			}
			JOptionPane.showMessageDialog(parent,
										  poruka,
										  "Teya karticno placanje",
										  JOptionPane.WARNING_MESSAGE);
			if(!tehnickiTrag.isEmpty()) {
				JOptionPane.showMessageDialog(parent,
											  poruka + tehnickiTrag,
											  "Teya karticno placanje - detalji",
											  JOptionPane.WARNING_MESSAGE);
			}
			TeyaPostavke.setZadnjaGreska(poruka);
			TeyaXmlPostavke.spremi();
			TeyaDnevnik.log("Karticno placanje nije odobreno za racun " + brojRacuna + ": " + poruka);
			return false;
		}
		catch(Exception e) {
			// Any exception, including one from marking the start, is treated as an uncertain
			// charge: the guard is marked and rezultat becomes an error, so the finally block
			// still records it.
			String poruka = e.getMessage();
			if(poruka == null || poruka.trim().isEmpty()) {
				poruka = e.toString();
			}
			prebaciNaGotovinu();
			rezultat = TeyaPaymentResult.greska(poruka);
			TeyaAktivnaNaplataZastita.oznaciNeizvjesno(
					brojRacuna,
					iznos,
					TeyaPostavke.getValuta(),
					poruka);
			String detalji = TeyaDnevnik.detalji(e);
			JOptionPane.showMessageDialog(parent,
										  poruka + PORUKA_O_OTVORENOM_RACUNU + PORUKA_O_GOTOVINI +
										  (detalji.isEmpty() ? "" : "\n\n" + detalji),
										  "Teya karticno placanje",
										  JOptionPane.ERROR_MESSAGE);
			TeyaPostavke.setZadnjaGreska(poruka);
			TeyaXmlPostavke.spremi();
			TeyaDnevnik.logException("Greska kod Teya autorizacije za racun " + brojRacuna, e);
			return false;
		}
		finally {
			// The other two decisions return before the try, so every attempt that reaches it is
			// recorded here. This runs after the return value is fixed, and spremiEvidenciju
			// catches its own exceptions, so recording cannot change the result.
			if(odluka == OdlukaNesigurneNaplate.NASTAVI_NOVI_POKUSAJ) {
				spremiEvidenciju(brojRacuna, iznos, opis, rezultat, vrijemeZahtjeva, new Date());
			}
		}
	}

	private static String tekst(String vrijednost) {
		return vrijednost == null ? "" : vrijednost.trim();
	}

	// Ako za isti racun postoji nesigurno zavrsen prethodni Teya pokusaj, operater odlucuje o novom pokusaju,
	// potvrdi vec provedene naplate ili odustajanju.
	private static OdlukaNesigurneNaplate provjeriNesiguranPrethodniPokusaj(Component parent, String brojRacuna, BigDecimal iznos) {
		TeyaAktivnaNaplataZastita.AktivnaNaplata aktivna = TeyaAktivnaNaplataZastita.ucitaj();
		// No guard, or one for another receipt (compared trimmed), allows a new attempt without a
		// prompt; the other receipt's record is not cleared here.
		if(aktivna == null || !tekst(brojRacuna).equals(tekst(aktivna.getBrojRacuna()))) {
			return OdlukaNesigurneNaplate.NASTAVI_NOVI_POKUSAJ;
		}
		String poruka = "Prethodni Teya pokusaj za racun " + brojRacuna + " nije sigurno zavrsen.\n\n" +
						"Vrijeme: " + tekst(aktivna.getVrijeme()) + "\n" +
						"Iznos: " + tekst(aktivna.getIznos()) + " " + tekst(aktivna.getValuta()) + "\n" +
						"Status zastite: " + tekst(aktivna.getStatus()) +
						(tekst(aktivna.getPoruka()).isEmpty() ? "" : "\nDetalj: " + tekst(aktivna.getPoruka())) +
						dodajZadnjiLogUpozorenju() +
						"\n\nOdaberi sto zelis napraviti:";
		Object[] opcije = {
			"Kartica nije prosla - novi pokusaj",
			"Kartica je prosla - ispisi i fiskaliziraj",
			"Odustani"
		};
		// Odustani is the default button; closing the dialog returns -1, which falls through to
		// ODUSTANI.
		int odgovor = JOptionPane.showOptionDialog(parent, poruka, "Teya zastita od duple naplate",
												  JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
												  null, opcije, opcije[2]);
		if(odgovor == 0) {
			TeyaDnevnik.log("Korisnik je rucno potvrdio novi Teya pokusaj za racun " + brojRacuna + " nakon nesigurnog prethodnog ishoda.");
			// Retry clears the guard here; confirmation leaves it for autoriziraj to clear before
			// recording.
			TeyaAktivnaNaplataZastita.obrisi();
			return OdlukaNesigurneNaplate.NASTAVI_NOVI_POKUSAJ;
		}
		if(odgovor == 1) {
			return OdlukaNesigurneNaplate.POTVRDI_VEC_PROVEDENO;
		}
		return OdlukaNesigurneNaplate.ODUSTANI;
	}

	private static void spremiEvidenciju(String brojRacuna,
										 BigDecimal iznos,
										 String opis,
										 TeyaPaymentResult rezultat,
										 Date vrijemeZahtjeva,
										 Date vrijemeOdgovora) {
		try {
			// Stores the payment method as it is at this moment, which is "G" after a failed
			// charge, together with the current card type.
			TeyaTransakcijeRepository.spremiRezultat(brojRacuna,
													 iznos,
													 opis,
													 rezultat,
													 vrijemeZahtjeva,
													 vrijemeOdgovora,
													 tekst(BlagajnaPostavke.getNaciniPlacanja()),
													 VrstaKartice.procitajVrstaKartice());
		}
		catch(Exception e) {
			TeyaDnevnik.logException("Greska kod spremanja Teya transakcije za racun " + brojRacuna, e);
		}
	}

	private static String dodajZadnjiLogUpozorenju() {
		String zadnjiLog = TeyaDnevnik.zadnjeLinije(10);
		return zadnjiLog.isEmpty() ? "" : "\n\nZadnji Teya log:\n" + zadnjiLog;
	}

	private static void prebaciNaGotovinu() {
		BlagajnaPostavke.setNaciniPlacanja("G");
	}
}
