import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * Final page of the installer. The constructor blocks until the dialog is disposed, then hands the
 * two checkbox choices to the installer through setFinaleChoice.
 */
class FinishDialog extends JDialog implements ActionListener, WindowListener {

    private PortfolioInstaller installer;       // Installer that receives the choices
    JCheckBox readmeBox = new JCheckBox
        ("View the README file");               // View README File
    JCheckBox launchBox = new JCheckBox
        ("Start browsing the package", true);   // Start Browsing
    JButton finishButton = new JButton("Finish");

    // Constructor
    public FinishDialog(PortfolioInstaller wiz) {
        super(new Frame());
        setTitle("Installation Complete: Final Notes");
        installer = wiz;

        finishButton.addActionListener(this);
        // Finish is the only button and the default one, so Enter ends the dialog.
        finishButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(finishButton);

        String n1 =
            "Installation complete!\n\n" +
            "Before closing the installer you may want to take a look\n" +
            "at the short introductory README file, by checking the box\n" +
            "below.\n \n \n \n \n ";
        Box b1 = new Box(BoxLayout.Y_AXIS);
        b1.add(readmeBox);
        b1.add(launchBox);

        try {
            JOptionPane opane = new JOptionPane(
                new Object[] { n1, b1, "\n" +
                "Press Finish to end the installation process.\n\n" +
                "Thank you for downloading the Acme Portfolio v5.0\n" +
                "J2SE Component Demo.\n " },
                JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                new ImageIcon
                (PortfolioInstaller.tempDirName+"/"+
                PortfolioInstaller.finaleOutputName),
                new Object[] { finishButton }, finishButton
            );
            // Only the content pane of the dialog built by JOptionPane is borrowed; that dialog is
            // never shown itself, and as it is owned by this one it is disposed with it.
            getContentPane().add
                (opane.createDialog(this,"Done").getContentPane());
        } catch (Exception ex) {
            // Any failure while building the message pane ends the whole program.
            System.exit(0);
        }
        pack();
        showAndWait(this, this);
    }

    // Centers and shows a dialog of the installer, then blocks until it has been disposed.
    static void showAndWait(JDialog dialog, WindowListener listener) {
        // Center the window
        Dimension frameSize = dialog.getSize();
        Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((screenSize.width - frameSize.width) / 2,
        (screenSize.height - frameSize.height) / 2);
        dialog.show();
        // Closing the window then does nothing by itself; the listener's windowClosing handles it.
        dialog.setDefaultCloseOperation(
            WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(listener);
        // Block until the dialog has been disposed: dispose drops the peer, a volatile field that
        // isDisplayable reads anew on every pass, so the loop ends even once it is compiled.
        while (dialog.isDisplayable()) ;
    }

    // Action Listener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == finishButton) {
            // The choices must be recorded before dispose, because the caller reads them as soon
            // as the constructor stops waiting.
            installer.setFinaleChoice(
                readmeBox.isSelected(),launchBox.isSelected()
            );
            dispose();
        }
    }

    public void windowClosed(WindowEvent ev) {
    }

    // Dispose the dialog when the window closes
    public void windowClosing(WindowEvent ev) {
        // Closing the window skips setFinaleChoice, so the installer's readme and launch stay
        // false and neither follow-up runs.
        dispose();
    }

    public void windowOpened(WindowEvent ev) { }
    public void windowActivated(WindowEvent ev) { }
    public void windowDeactivated(WindowEvent ev) { }
    public void windowIconified(WindowEvent ev) { }
    public void windowDeiconified(WindowEvent ev) { }
}
