/*
 * Copies an Access database into a SQLite file. konvertiraj opens both connections, lists the
 * source's user tables from its metadata and hands each one to kopirajTablicu. kopirajTablicu
 * reads the whole table, creates a matching table whose column types come from sqliteTip, and
 * inserts every row through one prepared statement, writing date values as text. All writes to the
 * target share one transaction, and the commit runs only after every table has been copied without
 * an exception.
 */
package bazaKonekcije;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies every user table of an Access file, columns and rows, into a SQLite file.
 */
public class AccessUSqliteKonverter {

    public void konvertiraj(String mdb, String db) throws Exception {
        // Both driver classes are loaded whatever the driver setting says, because the conversion
        // needs both at once.
        Class.forName(Bazedrajveri.getClassForNameAccess());
        Class.forName(Bazedrajveri.getClassForNameSqlite());
        // Backslashes become forward slashes for the JDBC URLs. The Access connection gets an
        // empty user and password.
        try (Connection izvor = DriverManager.getConnection("jdbc:ucanaccess://" + mdb.replace("\\", "/"), "", "");
             Connection cilj = DriverManager.getConnection("jdbc:sqlite:" + db.replace("\\", "/"))) {
            // With auto-commit off, every table's CREATE and INSERTs go into one transaction that
            // is committed once after the loop. An exception before that point skips the commit.
            cilj.setAutoCommit(false);
            for (String tablica : korisnickeTablice(izvor.getMetaData())) {
                kopirajTablicu(izvor, cilj, tablica);
            }
            cilj.commit();
        }
    }

    // MSys and USys tables are Access system tables and are left out.
    private List<String> korisnickeTablice(DatabaseMetaData meta) throws Exception {
        List<String> tablice = new ArrayList<>();
        // The pattern "%" matches every table name, and asking only for type TABLE leaves views
        // out of the list.
        try (ResultSet rs = meta.getTables(null, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                String naziv = rs.getString("TABLE_NAME");
                if (!naziv.startsWith("MSys") && !naziv.startsWith("USys")) {
                    tablice.add(naziv);
                }
            }
        }
        return tablice;
    }

    private void kopirajTablicu(Connection izvor, Connection cilj, String tablica) throws Exception {
        // The brackets quote the name in Access SQL, so a table name with spaces still works.
        try (Statement st = izvor.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM [" + tablica + "]")) {
            ResultSetMetaData meta = rs.getMetaData();
            int brojKolona = meta.getColumnCount();
            StringBuilder kolone = new StringBuilder();
            StringBuilder upitnici = new StringBuilder();
            // Builds the column definitions and the placeholders in the result set's order. For
            // example, columns ID (INTEGER) and Naziv (VARCHAR) give "ID" INTEGER, "Naziv" TEXT
            // and ?, ?.
            for (int i = 1; i <= brojKolona; i++) {
                String odvojnik = i > 1 ? ", " : "";
                kolone.append(odvojnik).append('"').append(meta.getColumnName(i)).append("\" ").append(sqliteTip(meta.getColumnType(i)));
                upitnici.append(odvojnik).append('?');
            }
            try (Statement create = cilj.createStatement()) {
                // IF NOT EXISTS keeps an existing table with its own columns, and the rows below
                // are added to whatever it already holds.
                create.executeUpdate("CREATE TABLE IF NOT EXISTS \"" + tablica + "\" (" + kolone + ")");
            }
            // The INSERT has no column list, so it relies on the target's column order matching
            // the SELECT. That holds for a table just created here from the same metadata.
            try (PreparedStatement ps = cilj.prepareStatement("INSERT INTO \"" + tablica + "\" VALUES (" + upitnici + ")")) {
                while (rs.next()) {
                    for (int i = 1; i <= brojKolona; i++) {
                        Object vrijednost = rs.getObject(i);
                        // Dates are kept as text yyyy-MM-dd HH:mm:ss, as in the SQLite schema.
                        if (vrijednost instanceof java.util.Date || vrijednost instanceof java.time.temporal.Temporal) {
                            // The value is read again as a Timestamp instead of converting the
                            // object, so java.util.Date and java.time values both end in the one
                            // text format.
                            Timestamp ts = rs.getTimestamp(i);
                            vrijednost = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
                        }
                        // Every other value, null included, is passed on as the source driver
                        // returned it.
                        ps.setObject(i, vrijednost);
                    }
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * Integer and boolean type codes map to INTEGER, so booleans are stored as numbers. Decimal
     * and floating codes map to NUMERIC, and every other code, such as text, dates and binary,
     * maps to TEXT.
     */
    private String sqliteTip(int jdbcTip) {
        switch (jdbcTip) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.BOOLEAN:
            case Types.BIT:
                return "INTEGER";
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "NUMERIC";
            default:
                return "TEXT";
        }
    }
}
