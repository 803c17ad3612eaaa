/*
 * A Swing window listing every user from the Korisnici table in a read-only table. The constructor
 * lays out fixed-position parts and loads the rows once through popuniKorisnike. Each button sets
 * static state on DodavanjeKorisnik before creating that window: a mode of 0 for a new user, or
 * the chosen user's ID, which then also fills the form. It then shows that window and disposes
 * this one.
 */
package korisnici;

import bazaKonekcije.KonekcijaFactory;

import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * The users' overview: a new user is added from here, and a chosen one opened for editing.
 */
public class KorisniciPregled extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel contentPane;
	private JTable table;
	private DefaultTableModel model;

	public KorisniciPregled() {
		setTitle("Korisnici");
		// EXIT_ON_CLOSE: closing this list ends the whole program, not only this window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 700, 450);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, each part sits at the fixed bounds it is given below.
		contentPane.setLayout(null);

		// The password is never shown.
		model = new DefaultTableModel(new Object[]{"ID", "KORISNIČKO IME", "IME", "PREZIME", "OIB", "OVLAST"}, 0) {
			private static final long serialVersionUID = 1L;

			// Every cell is read-only; changes are made in the DodavanjeKorisnik window.
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBounds(10, 10, 664, 300);
		contentPane.add(scrollPane);

		JButton btnNovi = new JButton("NOVI KORISNIK");
		btnNovi.addActionListener(e -> {
			DodavanjeKorisnik.setvrsta(0);
			otvoriKorisnika(new DodavanjeKorisnik());
		});
		btnNovi.setFont(new Font("Tahoma", Font.BOLD, 14));
		btnNovi.setBounds(10, 330, 320, 56);
		contentPane.add(btnNovi);

		JButton btnUredi = new JButton("UREDI KORISNIKA");
		btnUredi.addActionListener(e -> {
			int red = table.getSelectedRow();
			if (red < 0) {
				JOptionPane.showMessageDialog(this, "Odaberi korisnika.");
				return;
			}
			// The ID column holds the text read with getString, so it is parsed back to an int
			// here. No sorter is set, so the selected view row is also the model row.
			int id = Integer.parseInt(model.getValueAt(red, 0).toString());
			DodavanjeKorisnik.setidKorisnik(id);
			DodavanjeKorisnik frame = new DodavanjeKorisnik();
			frame.PopuniKorisnika(String.valueOf(id));
			otvoriKorisnika(frame);
		});
		btnUredi.setFont(new Font("Tahoma", Font.BOLD, 14));
		btnUredi.setBounds(354, 330, 320, 56);
		contentPane.add(btnUredi);

		popuniKorisnike();
	}

	/**
	 * Shows the given window centred and disposes this list, leaving one of the two open.
	 */
	private void otvoriKorisnika(DodavanjeKorisnik frame) {
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
		dispose();
	}

	/**
	 * Fills the model in ID order over a fresh connection from KonekcijaFactory, which on SQLite
	 * also creates missing tables first. The Sifra column is not selected. An error is only
	 * printed, leaving the table empty or partly filled.
	 */
	private void popuniKorisnike() {
		String sql = "SELECT ID, AliasName, Ime, Prezime, OIB, Ovlast FROM Korisnici ORDER BY ID";
		try (Connection con = KonekcijaFactory.otvori();
			 PreparedStatement ps = con.prepareStatement(sql);
			 ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				model.addRow(new Object[]{rs.getString("ID"), rs.getString("AliasName"), rs.getString("Ime"),
										  rs.getString("Prezime"), rs.getString("OIB"), rs.getString("Ovlast")});
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
