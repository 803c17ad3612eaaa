/*
 * Writes one terminal payment attempt as a row, with the invoice and amount, the currency from the
 * current settings, the result's status and details, both timestamps and the payment method and
 * card type. Each call opens its own connection from KonekcijaFactory and closes it together with
 * the statement.
 */
package teya;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import bazaKonekcije.KonekcijaFactory;

/**
 * The Teya card payments in the working year's database, table TeyaTransakcije.
 */
public final class TeyaTransakcijeRepository {

    private TeyaTransakcijeRepository() {
    }

    public static void spremiRezultat(String brojRacuna, BigDecimal iznos, String opis, TeyaPaymentResult rezultat,
            Date vrijemeZahtjeva, Date vrijemeOdgovora, String nacinPlacanja, String vrstaKartice) throws Exception {
        // A new formatter is made on each call. Times are stored as text in this pattern, in the
        // JVM's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both resources close when the block ends, also on failure, and SQL exceptions propagate
        // to the caller.
        try (Connection con = KonekcijaFactory.otvori();
                PreparedStatement ps = con.prepareStatement("INSERT INTO TeyaTransakcije (BrojRacuna, Iznos, Valuta, Opis, "
                        + "Status, Poruka, GatewayPaymentId, TransakcijaId, AutorizacijskiKod, MaskiraniBrojKartice, "
                        + "ShemaKartice, VrijemeZahtjeva, VrijemeOdgovora, NacinPlacanja, VrstaKartice) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, brojRacuna);
            ps.setBigDecimal(2, iznos);
            // The currency is read from the settings at save time, not taken from the result.
            ps.setString(3, TeyaPostavke.getValuta());
            ps.setString(4, opis);
            // The status is stored as its enum constant name, for example ODBIJENO.
            ps.setString(5, rezultat.getStatus().name());
            ps.setString(6, rezultat.getPoruka());
            ps.setString(7, rezultat.getGatewayPaymentId());
            ps.setString(8, rezultat.getTransakcijaId());
            ps.setString(9, rezultat.getAutorizacijskiKod());
            ps.setString(10, rezultat.getMaskiraniBrojKartice());
            ps.setString(11, rezultat.getShemaKartice());
            // Neither timestamp may be null: formatting a null Date throws before the insert runs.
            ps.setString(12, format.format(vrijemeZahtjeva));
            ps.setString(13, format.format(vrijemeOdgovora));
            ps.setString(14, nacinPlacanja);
            ps.setString(15, vrstaKartice);
            ps.executeUpdate();
        }
    }
}
