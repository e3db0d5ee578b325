import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * License agreement page of the installer. The constructor blocks until the license is accepted;
 * declining it, or closing the window, asks the installer's exit question instead.
 */
class LicenseDialog extends JDialog implements ActionListener, WindowListener {

    private PortfolioInstaller installer;       // Installer that asks the exit question
    JButton acceptButton = new JButton("Accept");
    JButton declineButton = new JButton("Decline");

    // Constructor
    public LicenseDialog(JTextArea licenseArea, PortfolioInstaller wiz) {
        super(new Frame());
        setTitle("License Agreement");
        installer = wiz;

        acceptButton.addActionListener(this);
        declineButton.addActionListener(this);

        getContentPane().add(new JOptionPane(
            new Object[] {
                "Please read the following license agreement carefully.\n ",
                new JScrollPane(licenseArea),
                "\nPress Accept to agree and go on with the installation." },
            JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
            new ImageIcon
            (PortfolioInstaller.tempDirName+"/"+
            PortfolioInstaller.iconOutputName),
            new Object[] { acceptButton, declineButton }, acceptButton
        ));
        pack();
        // Blocks until the license is accepted, which disposes the dialog
        FinishDialog.showAndWait(this, this);
    }

    // Action Listener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            dispose();
        } else {
            // Exit ends the program there; Continue leaves the license showing.
            installer.geddout();
        }
    }

    public void windowClosed(WindowEvent ev) {
    }

    public void windowClosing(WindowEvent ev) {
        installer.geddout();
    }

    public void windowOpened(WindowEvent ev) { }
    public void windowActivated(WindowEvent ev) { }
    public void windowDeactivated(WindowEvent ev) { }
    public void windowIconified(WindowEvent ev) { }
    public void windowDeiconified(WindowEvent ev) { }
}
