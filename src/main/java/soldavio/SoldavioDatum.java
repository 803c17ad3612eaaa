package soldavio;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DateFormatter;

public class SoldavioDatum extends JFrame {

	// Prozor za unos datumskog raspona; otvara tabelu prometa za odabrano razdoblje
	// ili za jedan datum ako je zavrsni datum ostavljen prazan.
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JFormattedTextField textFieldPocetni;
	private JFormattedTextField textFieldZavrsni;
	private JButton btnSoldavio;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SoldavioDatum frame = new SoldavioDatum();
					frame.setVisible(true);
					frame.setLocationRelativeTo(null);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public SoldavioDatum() {
		setTitle("Pregled Prometa");
		// Closing by the title bar exits the JVM, while ESC only disposes this window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 345, 247);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		KeyStroke esc = KeyStroke.getKeyStroke("ESCAPE");
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever field has focus.
		contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, "ESCAPE");
		contentPane.getActionMap().put("ESCAPE", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		DateFormatter df = new DateFormatter(format);
		// Input that does not parse as dd.MM.yyyy is refused and typing overwrites characters in
		// place, so the value stays a Date. A formatter serves one field, so the end date has its own.
		df.setAllowsInvalid(false);
		df.setOverwriteMode(true);
		DateFormatter dfZavrsni = new DateFormatter(format);
		dfZavrsni.setAllowsInvalid(false);
		dfZavrsni.setOverwriteMode(true);

		// Datumska polja u formatu dd.MM.yyyy, unaprijed popunjena danasnjim datumom.
		textFieldPocetni = new JFormattedTextField(df);
		textFieldPocetni.setFont(new Font("Tahoma", Font.BOLD, 14));
		textFieldPocetni.setValue(new Date());
		textFieldPocetni.setBounds(212, 27, 97, 31);
		contentPane.add(textFieldPocetni);
		textFieldPocetni.setColumns(10);

		textFieldZavrsni = new JFormattedTextField(dfZavrsni);
		textFieldZavrsni.setFont(new Font("Tahoma", Font.BOLD, 14));
		textFieldZavrsni.setBounds(212, 76, 97, 31);
		textFieldZavrsni.setValue(new Date());
		contentPane.add(textFieldZavrsni);
		textFieldZavrsni.setColumns(10);
		textFieldPocetni.addActionListener(e -> textFieldZavrsni.requestFocus());

		JLabel lblPocetniDatum = new JLabel("Početni datum");
		lblPocetniDatum.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblPocetniDatum.setBounds(53, 27, 149, 24);
		contentPane.add(lblPocetniDatum);

		JLabel lblZavrsniDatum = new JLabel("Završni datum");
		lblZavrsniDatum.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblZavrsniDatum.setBounds(53, 76, 149, 24);
		contentPane.add(lblZavrsniDatum);

		btnSoldavio = new JButton("PREGLEDAJ SOLDAVIO");
		btnSoldavio.addActionListener(ev -> {
			try {
				// Commit failures are ignored, and each field keeps its last valid value,
				// initially today's date.
				textFieldZavrsni.commitEdit();
				textFieldPocetni.commitEdit();
			} catch(Exception ex) {
			}
			Date datumOd = (Date) textFieldPocetni.getValue();
			Date datumDo;
			if(textFieldZavrsni.getValue() != null &&
			   !textFieldZavrsni.getText().trim().isEmpty()) {
				datumDo = (Date) textFieldZavrsni.getValue();
			} else {
				// Prazan zavrsni datum znaci prikaz jednog dana.
				datumDo = datumOd;
			}
			// The table is opened first and this window is disposed afterwards.
			SoldavioTabela pt = new SoldavioTabela(datumOd, datumDo);
			pt.setVisible(true);
			SoldavioDatum.this.dispose();
		});
		btnSoldavio.setFont(new Font("Tahoma", Font.BOLD, 14));
		btnSoldavio.setBounds(10, 118, 309, 79);
		contentPane.add(btnSoldavio);
		// Enter in the end-date field does the same as the PREGLEDAJ SOLDAVIO button.
		textFieldZavrsni.addActionListener(e -> {
			try {
				textFieldZavrsni.commitEdit();
				textFieldPocetni.commitEdit();
			} catch(Exception ex) {
			}
			Date datumOd = (Date) textFieldPocetni.getValue();
			Date datumDo;
			if(textFieldZavrsni.getValue() != null &&
			   !textFieldZavrsni.getText().trim().isEmpty()) {
				datumDo = (Date) textFieldZavrsni.getValue();
			} else {
				// Prazan zavrsni datum znaci prikaz jednog dana.
				datumDo = datumOd;
			}
			SoldavioTabela pt = new SoldavioTabela(datumOd, datumDo);
			pt.setVisible(true);
			SoldavioDatum.this.dispose();
		});
	}
}
