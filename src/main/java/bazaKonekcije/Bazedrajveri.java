/*
 * Holds the driver class name and the database URL for the working year. SetirajDrivere sets both
 * together, and the getters read them; until it has run, both are null. The URL points to firm
 * plus the year in the business unit's folder, ending in .mdb for Access and .db for SQLite.
 */
package bazaKonekcije;

import java.io.File;

public final class Bazedrajveri {

    private static String classForName;
    private static String DB_URL;

    private Bazedrajveri() {
    }

    // Sets the driver class and the URL of the working year's database for the chosen driver.
    public static void SetirajDrivere() {
        // For working year 2024 this gives <EPOS1>/PJ1/firm2024 with forward slashes, and .mdb or
        // .db is appended below.
        String putanja = new File(PutanjeDirektorija.getPoslovnaJedinica(), "firm" + Vrijeme.getRadnaGodina()).getAbsolutePath().replace("\\", "/");
        if (BazaDrajverSeting.getBazaDriveri() == 1) {
            classForName = getClassForNameAccess();
            DB_URL = "jdbc:ucanaccess://" + putanja + ".mdb";
        } else {
            classForName = getClassForNameSqlite();
            DB_URL = "jdbc:sqlite:" + putanja + ".db";
        }
    }

    public static String getClassForName() {
        return classForName;
    }

    public static String getClassForNameSqlite() {
        return "org.sqlite.JDBC";
    }

    public static String getClassForNameAccess() {
        return "net.ucanaccess.jdbc.UcanaccessDriver";
    }

    public static String getDB_URL() {
        return DB_URL;
    }
}
