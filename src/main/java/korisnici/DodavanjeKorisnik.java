/*
 * A Swing form for adding or editing one row of the Korisnici table: username, password, first and
 * last name, OIB and an authority level. The static vrsta field selects the mode. In mode 0 a save
 * inserts a new row with an ID from getNoviId, and in mode 1 it updates the row whose ID is held
 * in IdKorisnika. PopuniKorisnika fills the fields from a row found by ID and switches to mode 1,
 * and a successful save does the same. Focus listeners check the username for duplicates and the
 * OIB check digit as the user leaves each field.
 */
package korisnici;

import bazaKonekcije.KonekcijaFactory;

import greske.OpisGreskeTxt;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import login.LozinkaSigurnost;

public class DodavanjeKorisnik extends JFrame {  
 	
	private static final long serialVersionUID = 1L;
	
	private JPanel contentPane;
    private JTextField txtKorisnik;
    private JTextField txtPass;
    private JTextField txtIme;
    private JTextField txtPrezime;
    private JTextField txtOib;
    /**
     * ID of the row being edited, kept as a string. It is set by PopuniKorisnika from a loaded row
     * or by SpremiKorisnika from getNoviId, and it is used both as a parameter and in the UPDATE's
     * WHERE clause.
     */
    private String IdKorisnika;
    /**
     * Authority value written to the Ovlast column. It starts as "1", so a save with no combo
     * choice stores 1, and it is replaced by a loaded row's value or by the id of the chosen combo
     * item.
     */
    private String Ovlast = "1";
    
    /**
     * Mode shared by every instance because it is static: 0 means add and 1 means edit. It decides
     * whether losing focus on the username runs the duplicate check and whether saving inserts or
     * updates.
     */
    private static  int vrsta = 0;
    
    
    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Builds and shows the frame on the event dispatch thread; setLocationRelativeTo(null)
        // centers it on the screen.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                	DodavanjeKorisnik frame = new DodavanjeKorisnik();
                    frame.setVisible(true);
                    frame.setLocationRelativeTo(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Create the frame.
     */
    public DodavanjeKorisnik() {
    	setTitle("Korisnik");
        // Closing this window from the title bar ends the whole application, while IZLAZ only
        // hides it.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(100, 100, 475, 450);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        // There is no layout manager, so each component is placed by the absolute pixel bounds set
        // below.
        contentPane.setLayout(null);
        
        JLabel lblKorisnickoIme = new JLabel("kORISNIČKO IME");
        lblKorisnickoIme.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblKorisnickoIme.setBounds(10, 22, 131, 20);
        contentPane.add(lblKorisnickoIme);
        
        JLabel lblSifra = new JLabel("ŠIFRA :");
        lblSifra.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblSifra.setBounds(10, 53, 131, 20);
        contentPane.add(lblSifra);
        
        JLabel lblIme = new JLabel("IME :");
        lblIme.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblIme.setBounds(10, 84, 131, 20);
        contentPane.add(lblIme);
        
        JLabel lblPrezime = new JLabel("PREZIME");
        lblPrezime.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblPrezime.setBounds(10, 115, 131, 20);
        contentPane.add(lblPrezime);
        
        JLabel lblOib = new JLabel("OIB :");
        lblOib.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblOib.setBounds(10, 146, 131, 20);
        contentPane.add(lblOib);
        
        JButton btnspremi = new JButton("SPREMI");
        // Any failure while saving, including a database error, is only printed here, and the
        // success dialog inside SpremiKorisnika is then not shown.
        btnspremi.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		
        		try {
                	SpremiKorisnika();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
        	}
        });

        btnspremi.setFont(new Font("Tahoma", Font.BOLD, 14));
        btnspremi.setBounds(10, 226, 189, 56);
        contentPane.add(btnspremi);
        
        JButton btnIzlaz = new JButton("IZLAZ");
        btnIzlaz.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Resetting the shared mode to 0 means the next frame of this class starts in add
        		// mode unless the mode is set again.
        		vrsta = 0;
        		KorisniciPregled kor = new KorisniciPregled();
        		kor.setVisible(true);
        		kor.setLocationRelativeTo(null);
        		setVisible(false);
        	}
        });
        btnIzlaz.setFont(new Font("Tahoma", Font.BOLD, 14));
        btnIzlaz.setBounds(239, 226, 189, 56);
        contentPane.add(btnIzlaz);
        
        txtKorisnik = new JTextField();
        txtKorisnik.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
            	 String ime = txtKorisnik.getText().trim(); // trim() da izbjegneš razmake
            	    // The duplicate check runs only in add mode. An existing username shows a
            	    // dialog, and focus is put back through invokeLater so the request runs after
            	    // the dialog closes and the pending focus change has finished. Otherwise focus
            	    // goes to the password field, whatever component the user moved to.
            	    if (vrsta == 0 && postojiIme(ime)) {
            	        JOptionPane.showMessageDialog(null, "Korisnik već postoji!");
            	        SwingUtilities.invokeLater(() -> {
            	            txtKorisnik.requestFocusInWindow();
            	            txtKorisnik.selectAll();
            	        });
            	    } else {
            	        txtPass.requestFocusInWindow();
            	    }
            }
        });
        txtKorisnik.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtKorisnik.setBounds(151, 22, 277, 20);
        contentPane.add(txtKorisnik);
        txtKorisnik.setColumns(10);
        
        txtPass = new JTextField();
        txtPass.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtPass.setColumns(10);
        txtPass.setBounds(151, 55, 277, 20);
        contentPane.add(txtPass);
        
        txtIme = new JTextField();
        txtIme.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtIme.setColumns(10);
        txtIme.setBounds(151, 86, 277, 20);
        contentPane.add(txtIme);
        
        txtPrezime = new JTextField();
        txtPrezime.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtPrezime.setColumns(10);
        txtPrezime.setBounds(151, 117, 277, 20);
        contentPane.add(txtPrezime);
        
        txtOib = new JTextField();
        txtOib.addFocusListener(new FocusAdapter() {
        	 @Override
        	    public void focusLost(FocusEvent e) {
        	        // The field turns green for a valid OIB, or pink with a dialog otherwise, and
        	        // focus is requested back so the user can correct it. An empty field also
        	        // counts as invalid.
        	        if (validirajOIB(txtOib.getText())) {
        	            txtOib.setBackground(Color.GREEN); // valjan OIB
        	        } else {
        	            txtOib.setBackground(Color.PINK);  // pogrešan OIB
        	            JOptionPane.showMessageDialog(null, "Oib je neispravan");
        	            txtOib.requestFocus();
        	            txtOib.selectAll();
        	        }
        	    }
		        });
             txtOib.setFont(new Font("Tahoma", Font.PLAIN, 14));
        txtOib.setColumns(10);
        txtOib.setBounds(151, 148, 277, 20);
        contentPane.add(txtOib);
     
        	 // Pressing Enter in any of these fields moves focus to the next component, like Tab.
        	 enterKaoTab(txtKorisnik);
             enterKaoTab(txtPass);
             enterKaoTab(txtIme);
             enterKaoTab(txtPrezime);
             enterKaoTab(txtOib);
             
  	                 JLabel lblOvlast = new JLabel("OVLAST");
  	               lblOvlast.setFont(new Font("Tahoma", Font.BOLD, 14));
  	             lblOvlast.setBounds(10, 177, 131, 20);
  	           contentPane.add(lblOvlast);
  	         
  	       // The first entry is a plain string, not a StavkaCombo, so picking it leaves Ovlast at
  	       // its current value; the two items store 1 or 999.
  	       JComboBox cmbOvlast = new JComboBox();
  	             cmbOvlast.addItem("-- ODABERI --");
  	               cmbOvlast.addItem(new StavkaCombo(1, "Radnik"));
  	               cmbOvlast.addItem(new StavkaCombo(999, "Administrator"));
  	                     cmbOvlast.addItemListener(new ItemListener() {
  	        public void itemStateChanged(ItemEvent e) {
  	            Object odabrano = cmbOvlast.getSelectedItem();
  	           if (odabrano instanceof StavkaCombo) {
  	               // The listener fires for both deselection and selection and reads the current
  	               // selection each time, so the value written is the one now chosen.
  	               Ovlast = String.valueOf(((StavkaCombo) odabrano).getId());
  	            
  	       }
  	        }
  	 });

  	  cmbOvlast.setBounds(151, 179, 277, 22);
  	        contentPane.add(cmbOvlast);
    }

    /**
     * Loads the row with the given ID into the text fields, IdKorisnika and Ovlast, and switches
     * to edit mode. If no row matches, nothing changes and the mode stays as it was. The combo box
     * is not moved to match the loaded Ovlast.
     */
    public void PopuniKorisnika(String id) {
        new OpisGreskeTxt();
        try {
            String sql = "SELECT ID, AliasName, Sifra, Ime, Prezime, OIB ,Ovlast FROM Korisnici WHERE ID = ?";

            try (Connection con = otvoriKonekciju();
                 PreparedStatement ps = con.prepareStatement(sql)) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
 
                while (rs.next()) {
                    txtKorisnik.setText(rs.getString("AliasName"));
                    txtPass.setText(rs.getString("Sifra"));
                    txtIme.setText(rs.getString("Ime"));
                    txtPrezime.setText(rs.getString("Prezime"));
                    txtOib.setText(rs.getString("OIB"));
                    this.IdKorisnika= rs.getString("ID");
                    Ovlast = rs.getString("Ovlast");
                   vrsta = 1;
                    
                }
                }
            }
        } catch (SQLException se) {
            // Builds the exception text plus one "at" line per stack frame and passes it to
            // OpisGreskeTxt.OpisGreske, then also prints the trace to the console.
            StringBuilder sb = new StringBuilder(se.toString());
            for (StackTraceElement ste : se.getStackTrace())
                sb.append("\n\tat ").append(ste);
            String trace = sb.toString();
            try {
                OpisGreskeTxt.OpisGreske(trace);
            } catch (IOException e) {
                e.printStackTrace();
            }
            se.printStackTrace();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(e.toString());
            for (StackTraceElement ste : e.getStackTrace())
                sb.append("\n\tat ").append(ste);
            String trace = sb.toString();
            try {
                OpisGreskeTxt.OpisGreske(trace);
            } catch (IOException e1) {
            }
            e.printStackTrace();
        }
    }

    // PRIVATNA METODA ZA KONEKCIJU
    private Connection otvoriKonekciju() throws Exception {
        return KonekcijaFactory.otvori();
    }
    private void SpremiKorisnika() throws Exception {
        String sql = null;

        // In add mode the ID comes from MAX(ID)+1 and is stored in IdKorisnika. After the insert
        // the mode is 1, so later saves from this frame update that row.
        if (vrsta == 0) {
            IdKorisnika = String.valueOf(getNoviId());
            sql = "INSERT INTO Korisnici (AliasName, Sifra, Ime, Prezime, OIB, ID, Ovlast) VALUES (?, ?, ?, ?, ?, ?, ?)";
        } else {
            // Both statements list the columns in the same order, so the seven setString calls
            // below fill either one; the UPDATE also writes ID back with its current value.
            sql = "UPDATE Korisnici SET AliasName = ?, Sifra = ?, Ime = ?, Prezime = ?, OIB = ?,ID = ?,Ovlast = ? WHERE ID = " + IdKorisnika;
        }

        try (Connection con = otvoriKonekciju();
             PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setString(1, txtKorisnik.getText());
            // The password text goes through LozinkaSigurnost.pripremiZaSpremanje before storage,
            // while the other fields are written as typed.
            ps.setString(2, LozinkaSigurnost.pripremiZaSpremanje(txtPass.getText()));
            ps.setString(3, txtIme.getText());
            ps.setString(4, txtPrezime.getText());
            ps.setString(5, txtOib.getText());
            ps.setString(6, IdKorisnika);
            ps.setString(7, Ovlast);

            ps.executeUpdate();
            // Reached only when executeUpdate does not throw; from here on this and every other
            // instance is in edit mode.
            vrsta = 1;
            JOptionPane.showMessageDialog(null, "Korisnik je spremljen");
        }
    }
    private void enterKaoTab(JTextField field) {
        // A JTextField fires an ActionEvent on Enter, and transferFocus moves to the next
        // component in focus traversal order.
        field.addActionListener(e -> field.transferFocus());
    }
   
    /**
     * Checks an 11-digit OIB. The first ten digits are folded into a running remainder that starts
     * at 10, and the check digit derived from the result must equal the eleventh digit. Any input
     * that is not exactly 11 ASCII digits fails at once.
     */
    public static boolean validirajOIB(String oib) {
        if (oib == null || !oib.matches("\\d{11}")) return false;

        int a = 10;
        for (int i = 0; i < 10; i++) {
            int broj = Character.getNumericValue(oib.charAt(i));
            a += broj;
            a %= 10;
            // A remainder of 0 is taken as 10, so a stays between 1 and 10 before doubling and the
            // modulo-11 step never yields 0.
            if (a == 0) a = 10;
            a *= 2;
            a %= 11;
        }
        // Example for 12345678903: over the ten digits a goes 2, 8, 2, 1, 1, 3, 9, 3, 4, 8, so
        // kontrolni is 11 - 8 = 3, which matches the last digit. A final a of 1 gives 10, which is
        // stored as 0.
        int kontrolni = 11 - a;
        if (kontrolni == 10) kontrolni = 0;

        int zadnjaZnamenka = Character.getNumericValue(oib.charAt(10));
        return kontrolni == zadnjaZnamenka;
    }
    
    /**
     * Returns true when at least one row has this AliasName. Any exception, including a failed
     * connection, is printed and treated as no match.
     */
    public boolean postojiIme(String ime) {
        String sql = "SELECT COUNT(*) FROM Korisnici WHERE AliasName = ?";
        try (Connection con = otvoriKonekciju();
             PreparedStatement ps = con.prepareStatement(sql)) {

            ps.setString(1, ime);
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getInt(1) > 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Instance setter for the static mode, so it changes the mode for every instance; setvrsta
     * below does the same.
     */
    public void setVrsta(int vrsta) {
        DodavanjeKorisnik.vrsta = vrsta;
    }
    /**
     * MAX over an empty table gives SQL NULL, which getInt reads as 0, so the first ID is 1; with
     * a highest ID of 41 the result is 42. Errors are not caught here and reach the caller.
     */
    public int getNoviId() throws Exception {
        int noviId = 1;

        String sql = "SELECT MAX([ID]) FROM Korisnici";

        try (Connection con = otvoriKonekciju();
             PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {

            if (rs.next()) {
                int maxId = rs.getInt(1); // ako je tabela prazna -> vraća 0
                noviId = maxId + 1;
            }
        }

        return noviId;
    }
    /**
     * Switches the shared mode to edit.
     */
    public static void setidKorisnik(int idKorisnik) {
        vrsta = 1;
    }

    public static void setvrsta(int vrsta) {
        DodavanjeKorisnik.vrsta = vrsta;
    }
    
    // getter metoda
    public static int getvrsta() {
        return vrsta;
    }
    
    /**
     * Combo entry pairing the numeric id stored into Ovlast with the label shown. toString
     * supplies that label because JComboBox renders items through it. As an inner class, each
     * instance holds a reference to the enclosing frame.
     */
    public class StavkaCombo {
        private int id;
        private String naziv;

        public StavkaCombo(int id, String naziv) {
            this.id = id;
            this.naziv = naziv;
        }

        public int getId() { 
            return id; 
        }

        public String getNaziv() { 
            return naziv; 
        }

        @Override
        public String toString() {
            return naziv;
        }
    }
}
