/*
 * Builds the SQLite schema for one year. kreirajAkoNePostoji makes the business unit's folder,
 * opens firmGGGG.db (which the connection creates if absent) and runs CREATE TABLE IF NOT EXISTS
 * for each table. Repeat calls therefore leave existing tables and their rows alone. The two stock
 * tables share the SKLADISTE columns, the two card tables share KARTICE, and the receipt-items
 * table takes its name from the settings.
 */
package bazaKreate;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import bazaKonekcije.Bazedrajveri;
import bazaKonekcije.PutanjeDirektorija;
import postavke.BlagajnaPostavke;

public final class KreatorSqliteBaze {

    /**
     * A column list that is appended straight after a table name, so it begins with a space.
     */
    private static final String SKLADISTE = " (ABCSifra TEXT, Grupa INTEGER, Normativ INTEGER, Cijena NUMERIC, "
            + "CijenaPDV NUMERIC, Stanje NUMERIC, Kol NUMERIC)";

    // The 26 columns that NovaGodinaSqliteServis.insertDonosKartice writes, in its order.
    private static final String KARTICE = " (RecordID INTEGER, ABCSifra TEXT, Datum TEXT, Opis TEXT, Ulaz NUMERIC, "
            + "Izlaz NUMERIC, KnjizioBroj NUMERIC, IDDjelatnika INTEGER, Grupa INTEGER, Normativ INTEGER, Iznos NUMERIC, "
            + "Cijena NUMERIC, CijenaPDV NUMERIC, Sat TEXT, Timer NUMERIC, Stanje NUMERIC, Vrijednost NUMERIC, "
            + "TMP1 NUMERIC, TMP2 NUMERIC, Lokacija INTEGER, RDate TEXT, RTime TEXT, Storno INTEGER, StavkaUID NUMERIC, "
            + "Potrosnja INTEGER, PDVIndex INTEGER)";

    private KreatorSqliteBaze() {
    }

    // Makes firmGGGG.db in the business unit's folder and every table of the schema that is missing.
    public static void kreirajAkoNePostoji(String godina) throws Exception {
        File direktorij = new File(PutanjeDirektorija.getPoslovnaJedinica());
        direktorij.mkdirs();
        // Follows the same path rule as Bazedrajveri.SetirajDrivere, but always ends in .db and
        // uses the year passed in, which need not be the working year.
        String url = "jdbc:sqlite:" + new File(direktorij, "firm" + godina + ".db").getAbsolutePath().replace("\\", "/");
        Class.forName(Bazedrajveri.getClassForNameSqlite());
        // No user or password is given, since the SQLite driver needs none for a local file.
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            // IF NOT EXISTS only checks the table name. A table that already exists with other
            // columns is not altered.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS Korisnici (ID INTEGER, AliasName TEXT, Sifra TEXT, Ime TEXT, "
                    + "Prezime TEXT, OIB TEXT, Ovlast TEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS SkladisteMP1" + SKLADISTE);
            st.executeUpdate("CREATE TABLE IF NOT EXISTS SkladisteVP1" + SKLADISTE);
            st.executeUpdate("CREATE TABLE IF NOT EXISTS SklKarticeMP1" + KARTICE);
            st.executeUpdate("CREATE TABLE IF NOT EXISTS SklKarticeVP1" + KARTICE);
            // The table name is read from the settings on each call, with default RacStavkeBL11.
            // SoldavioTabela queries through the same getter, so both always use the same table.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + BlagajnaPostavke.getImeTblstavkeRacuni()
                    + " (BrojRacuna TEXT, Datum TEXT, ABCSifra TEXT, Naziv TEXT, Kolicina NUMERIC, Cijena NUMERIC, Iznos NUMERIC)");
            // The only table with a key: SQLite generates ID on insert when none is given.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS TeyaTransakcije (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "BrojRacuna TEXT, Iznos NUMERIC, Valuta TEXT, Opis TEXT, Status TEXT, Poruka TEXT, GatewayPaymentId TEXT, "
                    + "TransakcijaId TEXT, AutorizacijskiKod TEXT, MaskiraniBrojKartice TEXT, ShemaKartice TEXT, "
                    + "VrijemeZahtjeva TEXT, VrijemeOdgovora TEXT, NacinPlacanja TEXT, VrstaKartice TEXT)");
        }
    }
}
