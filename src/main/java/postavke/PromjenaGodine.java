/*
 * Lets the user pick the working year from a combo box and save it. The choices come from database
 * file names in the business-unit directory, plus the current working and calendar years, with the
 * working year preselected. Pressing the button saves the chosen year, runs directory
 * initialisation, reports the result and disposes the frame. Closing the frame by either route
 * shows the optional parent window again.
 */
package postavke;

import bazaKonekcije.PutanjeDirektorija;
import bazaKonekcije.Vrijeme;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import login.InicijalizacijaDirektorija;

/**
 * Minimalan dijalog za promjenu radne godine.
 */
public class PromjenaGodine extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Matches whole file names in any letter case and captures the four digits: "FIRM2023.MDB"
	 * gives "2023", while "firm2023.db.bak" or "firm23.db" give nothing.
	 */
	private static final Pattern GODINA_BAZE = Pattern.compile("^firm(\\d{4})\\.(mdb|db)$",
																Pattern.CASE_INSENSITIVE);

	private JPanel contentPane;
	private JComboBox<String> cmbGodina;
	/**
	 * Window to show again on close; null when opened through main or the no-argument constructor.
	 */
	private final JFrame parent;


	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					PromjenaGodine frame = new PromjenaGodine();
					frame.setVisible(true);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	public PromjenaGodine() {
		this(null);
	}


	public PromjenaGodine(JFrame parent) {
		this.parent = parent;
		setTitle("Promjena godine");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		// windowClosed fires after dispose(), both from the close button (DISPOSE_ON_CLOSE) and
		// after a successful change, so the parent reappears in both cases.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				prikaziParentAkoTreba();
			}
		});

		cmbGodina = new JComboBox<>();
		cmbGodina.setBounds(101, 87, 236, 22);
		contentPane.add(cmbGodina);

		JLabel lblIzaberiGodinu = new JLabel("IZABERI GODINU");
		lblIzaberiGodinu.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblIzaberiGodinu.setBounds(106, 62, 231, 14);
		contentPane.add(lblIzaberiGodinu);

		JButton btnPromjenaGodine = new JButton("PROMJENI GODINU");
		btnPromjenaGodine.addActionListener(e -> promijeniGodinu());
		btnPromjenaGodine.setFont(new Font("Tahoma", Font.BOLD, 14));
		btnPromjenaGodine.setBounds(10, 143, 414, 60);
		contentPane.add(btnPromjenaGodine);

		popuniGodine();
	}

	// Odgovornost: popunjavanje padajuceg izbora dostupnih godina.
	// Rezultat: combo box dobiva godine iz postojecih baza i odabire trenutnu radnu godinu.
	private void popuniGodine() {
		// Cleared first so a repeated call does not append the years twice.
		cmbGodina.removeAllItems();
		for (String godina : pronadiGodineIzBaza()) {
			cmbGodina.addItem(godina);
		}
		// A non-editable combo box ignores an item missing from its list; this selection works
		// because pronadiGodineIzBaza always adds the working year.
		cmbGodina.setSelectedItem(Vrijeme.getRadnaGodina());
	}

	// Odgovornost: skupljanje godina iz naziva baza (firmGGGG.mdb / firmGGGG.db) uz radnu i tekucu godinu.
	// Rezultat: silazno sortirani skup godina bez duplikata.
	private Set<String> pronadiGodineIzBaza() {
		// A reverse-ordered TreeSet drops duplicates (firm2023.mdb and firm2023.db give one
		// "2023") and puts the newest first, since four-digit strings compare like numbers: "2024"
		// before "2023".
		Set<String> godine = new TreeSet<>(Collections.reverseOrder());
		File direktorij = new File(PutanjeDirektorija.getPoslovnaJedinica());
		// listFiles returns null when the path is not a readable directory; then only the working
		// and current years are offered.
		File[] datoteke = direktorij.listFiles();
		if (datoteke != null) {
			for (File datoteka : datoteke) {
				Matcher matcher = GODINA_BAZE.matcher(datoteka.getName());
				if (matcher.matches()) {
					godine.add(matcher.group(1));
				}
			}
		}
		godine.add(Vrijeme.getRadnaGodina());
		godine.add(Vrijeme.getTekucaGodina());
		return godine;
	}

	// Odgovornost: spremanje odabrane radne godine i osiguravanje direktorija za nju.
	// Rezultat: radna godina je promijenjena i korisniku je prikazana poruka.
	private void promijeniGodinu() {
		Object odabrano = cmbGodina.getSelectedItem();
		if (odabrano == null) {
			JOptionPane.showMessageDialog(this, "Nije odabrana godina.");
			return;
		}

		String godina = odabrano.toString().trim();
		RadnaGodinaPostavke.spremiIOsvjezi(godina);
		InicijalizacijaDirektorija.osigurajDirektorije();

		String poruka = "Radna godina je promijenjena na " + godina + ".";
		// Evaluated after the save; choosing a year other than the current one, e.g. 2023 during
		// 2024, adds the warning about the till.
		if (!Vrijeme.jeRadnaGodinaTekuca()) {
			poruka += "\n\nBlagajna se neće otvarati dok odabrana godina nije tekuća godina " + Vrijeme.getTekucaGodina() + ".";
		}
		JOptionPane.showMessageDialog(this, poruka);
		// Triggers the windowClosed listener, which shows the parent.
		dispose();
	}

	// Pri zatvaranju dijaloga ponovno prikazuje roditeljski prozor, ako postoji.
	private void prikaziParentAkoTreba() {
		if (parent != null) {
			parent.setVisible(true);
			parent.setLocationRelativeTo(null);
		}
	}
}
