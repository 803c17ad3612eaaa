/*
 * A window showing turnover for a range of whole days. popuniPromet turns the two dates into a
 * half-open interval, from midnight of the first day up to midnight after the last. It sums
 * quantity and amount per article code and name from the receipt-items table, fills the table and
 * shows the rounded total. The bounds are bound as timestamps for Access and as formatted text for
 * SQLite, each matching how that database keeps Datum. Rows load once, in the constructor.
 */
package soldavio;

import bazaKonekcije.BazaDrajverSeting;
import bazaKonekcije.KonekcijaFactory;

import java.awt.Font;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import postavke.BlagajnaPostavke;

/**
 * The turnover of od..do (whole days, both included) per article, with the period's total beneath.
 */
public class SoldavioTabela extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private DefaultTableModel model;
	private JLabel lblUkupno;

	public SoldavioTabela(Date od, Date doDatuma) {
		SimpleDateFormat prikaz = new SimpleDateFormat("dd.MM.yyyy");
		setTitle("Promet " + prikaz.format(od) + " - " + prikaz.format(doDatuma));
		// DISPOSE_ON_CLOSE closes only this window, unlike the users' list.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 700, 500);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		model = new DefaultTableModel(new Object[]{"ŠIFRA", "NAZIV", "KOLIČINA", "IZNOS"}, 0);
		JScrollPane scrollPane = new JScrollPane(new JTable(model));
		scrollPane.setBounds(10, 10, 664, 390);
		contentPane.add(scrollPane);

		lblUkupno = new JLabel();
		lblUkupno.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblUkupno.setBounds(10, 415, 664, 24);
		contentPane.add(lblUkupno);

		popuniPromet(od, doDatuma);
		setLocationRelativeTo(null);
	}

	private void popuniPromet(Date od, Date doDatuma) {
		// Both ends are cut to midnight in the default time zone, and the end is moved one day on.
		// For example, od on the 3rd at 15:20 and doDatuma on the 5th at 09:00 select Datum >= the
		// 3rd 00:00:00 and < the 6th 00:00:00.
		Calendar pocetak = pocetakDana(od);
		Calendar kraj = pocetakDana(doDatuma);
		kraj.add(Calendar.DAY_OF_MONTH, 1);
		// The table name is joined in from the settings. Grouping by code and name means one code
		// sold under two names gives two rows.
		String sql = "SELECT ABCSifra, Naziv, SUM(Kolicina) AS Kolicina, SUM(Iznos) AS Iznos FROM "
				+ BlagajnaPostavke.getImeTblstavkeRacuni()
				+ " WHERE Datum >= ? AND Datum < ? GROUP BY ABCSifra, Naziv ORDER BY ABCSifra";
		BigDecimal ukupno = BigDecimal.ZERO;
		try (Connection con = KonekcijaFactory.otvori(); PreparedStatement ps = con.prepareStatement(sql)) {
			// Access keeps Datum as a date, SQLite as text yyyy-MM-dd HH:mm:ss.
			if (BazaDrajverSeting.getBazaDriveri() == 1) {
				ps.setTimestamp(1, new Timestamp(pocetak.getTimeInMillis()));
				ps.setTimestamp(2, new Timestamp(kraj.getTimeInMillis()));
			} else {
				// Comparing this text as strings works because yyyy-MM-dd HH:mm:ss sorts the same
				// way as time. It is also the format AccessUSqliteKonverter writes.
				SimpleDateFormat sqlite = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ps.setString(1, sqlite.format(pocetak.getTime()));
				ps.setString(2, sqlite.format(kraj.getTime()));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					BigDecimal iznos = rs.getBigDecimal("Iznos");
					model.addRow(new Object[]{rs.getString("ABCSifra"), rs.getString("Naziv"), rs.getBigDecimal("Kolicina"), iznos});
					// A group whose amounts are all null shows an empty IZNOS cell and adds
					// nothing to the total.
					ukupno = ukupno.add(iznos == null ? BigDecimal.ZERO : iznos);
				}
			}
		} catch(Exception e) {
			// An error is only printed; the label still shows the sum of the rows read before it.
			e.printStackTrace();
		}
		// The total is rounded for display only: 12.345 shows as 12.35.
		lblUkupno.setText("UKUPNO: " + ukupno.setScale(2, RoundingMode.HALF_UP));
	}

	/**
	 * Returns a new Calendar at 00:00:00.000 of the given date's day, leaving the date passed in
	 * untouched.
	 */
	private static Calendar pocetakDana(Date datum) {
		Calendar kalendar = Calendar.getInstance();
		kalendar.setTime(datum);
		kalendar.set(Calendar.HOUR_OF_DAY, 0);
		kalendar.set(Calendar.MINUTE, 0);
		kalendar.set(Calendar.SECOND, 0);
		kalendar.set(Calendar.MILLISECOND, 0);
		return kalendar;
	}
}
