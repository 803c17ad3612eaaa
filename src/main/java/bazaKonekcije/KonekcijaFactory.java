package bazaKonekcije;

import java.sql.Connection;
import java.sql.DriverManager;

import bazaKreate.KreatorSqliteBaze;

public final class KonekcijaFactory {

    private KonekcijaFactory() {
    }

    // Opens the working year's database; on SQLite the file and its tables are made first where missing.
    public static Connection otvori() throws Exception {
        Bazedrajveri.SetirajDrivere();
        if (BazaDrajverSeting.getBazaDriveri() != 1) {
            KreatorSqliteBaze.kreirajAkoNePostoji(Vrijeme.getRadnaGodina());
        }
        Class.forName(Bazedrajveri.getClassForName());
        // UCanAccess wants an empty user and password; SQLite ignores them.
        return DriverManager.getConnection(Bazedrajveri.getDB_URL(), "", "");
    }
}
