/*
 * Runs a graphical installer that unpacks a demo package from a jar file named install.jar in the
 * working directory. main first copies the background image, the icon, the license text and the
 * finale image into a Temp folder, and then the constructor drives the whole run. That run paints
 * a full-screen backdrop and then shows these steps in order: a welcome prompt, the license, a
 * folder chooser, checks for an existing target, and extraction of every entry under
 * PortfolioDemo/. It ends with FinishDialog, an optional README view and a browser launch. The
 * destination and the two finale flags are the only state that these steps share, and geddout asks
 * for confirmation before every exit.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * It extends Window rather than Frame, so the backdrop has no title bar or border. The instance is
 * passed as the parent of every option pane it shows.
 */
public class PortfolioInstaller extends Window  {

	/**
	 * This is a relative path, so the Temp folder, like install.jar, is resolved against the
	 * working directory at launch.
	 */
	public static final String tempDirName = "Temp";
    public static final String jarName = "install.jar";

    // Background Image
    public static final String backgroundFileName =
        "Images/background.jpg";
    /**
     * Each *FileName constant names an entry in the jar, and its matching *OutputName is the file
     * it is copied to in Temp. The constructor and FinishDialog load the copies from Temp, not
     * from the jar.
     */
    public static final String backgroundOutputName = "background.jpg";

    // Icon 
    public static final String iconFileName = "Images/comp_j2se.gif";
    public static final String iconOutputName = "comp_j2se.gif";

    // License file
    public static final String licenseOutputName = "LICENSE.TXT";

    // Final Notes Background Image
    public static final String finaleFileName =
        "Images/finale.jpg";
    public static final String finaleOutputName = "finale.jpg";

    // Installation Constants
    public static final String packsDirName = "PortfolioDemo/";
    /**
     * The trailing slash is needed because extractDirFromJar uses this string as a plain prefix.
     * For example, the entry PortfolioDemo/a.txt becomes Portfolio5.0-J2SE-Demo/a.txt.
     */
    public static final String destinationDirName =
        "Portfolio5.0-J2SE-Demo/";

    // Double buffering stuff
    private Image bgImage;
    /**
     * The offscreen image is built once, on the first paint, and is then reused for every repaint.
     */
    private Image offscreen = null;
    private Graphics tg;

    // Destination directory chosen by the user
    private File destination;
    
    // Finale choices
    private boolean readme,launch;

    // Possible Web Browser Locations
    private static final String [] windowsBrowsers = {
        "start",                                                // Windows 95
        "Iexplore.exe",                                         // Windows 95
        "C:\\Program Files\\Internet Explorer\\Iexplore.exe",   // Windows 95
        "netscape",                                             // Windows 95
        "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe",
                                                                // Windows 95
        "opera"
    };
    /**
     * Each table is tried from first to last, and the first command that exec can start is used.
     * Reaching the end of a table without a start simply opens nothing.
     */
    private static final String [] ntBrowsers = {
        "Iexplore.exe",                                         // Windows NT
        "C:\\Program Files\\Internet Explorer\\Iexplore.exe",   // Windows NT
        "Netscape.exe",                                         // Windows NT
        "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe"
                                                                // Windows NT
    };
    private static final String [] otherBrowsers = {
        "Iexplore.exe",                                         // Other OS
        "C:\\Program Files\\Internet Explorer\\Iexplore.exe",   // Other OS
        "netscape",                                             // Other OS
        "C:\\Program Files\\Netscape\\Communicator\\Program\\Netscape.exe",
                                                                // Other OS
        "/usr/bin/mozilla",                                     // Other OS
        "/usr/lib/netscape/netscape-communicator"               // Other OS
    };

    public static void main(String[] args) {
		// main has no error handling of its own beyond the try below. Any extraction that fails is
		// ignored here.
		File tempDir = new File(tempDirName);
        try {
            tempDir.mkdirs();
        } catch (Exception e) { }
		// deleteOnExit removes files in the reverse order of registration. Registering the folder
		// before the files inside it means they are deleted first, which leaves the folder empty
		// so that it can be removed too.
		tempDir.deleteOnExit(); // Kill the temp dir on exit

        // Get and extract the background image
        File bgImageFile = new File(tempDirName,backgroundOutputName);
        // Extraction failures are ignored here, so a missing resource only shows up when the
        // constructor reads these files and exits.
        extractFromJar(jarName, backgroundFileName, bgImageFile);
        bgImageFile.deleteOnExit();
            
        // Get and extract the icon image
        File iconImageFile = new File(tempDirName,iconOutputName);
        extractFromJar(jarName, iconFileName, iconImageFile);
        iconImageFile.deleteOnExit();
            
        // Get and extract the license file
        File licenseFile =
            new File(tempDirName,licenseOutputName);
        extractFromJar(jarName,packsDirName +
            licenseOutputName, licenseFile);
        licenseFile.deleteOnExit();

        // Get and extract the final notes background
        File finaleFile = new File(tempDirName,finaleOutputName);
        extractFromJar(jarName, finaleFileName, finaleFile);
        finaleFile.deleteOnExit();

        // Instantiate the installer
        new PortfolioInstaller();
    }

    public PortfolioInstaller() {
        // A Window needs an owner, so a new Frame, which is never shown, fills that role.
        super(new Frame());

        // Set the Look & Feel
        try {
            // This picks the third installed look and feel. If fewer than three are installed, the
            // index exception is swallowed and the current look and feel stays.
            UIManager.setLookAndFeel(
            UIManager.getInstalledLookAndFeels()[2].getClassName()
            );
        } catch (Exception e) { }

        // Retrieve the background image
        try {
            bgImage =
                new ImageIcon(tempDirName+"/"+
                    backgroundOutputName).getImage();
        } catch (Exception ex) {
            System.exit(0);
        }

        // Setting the size to the whole screen before show makes the backdrop cover the desktop.
        // paint later scales the background image to that same size.
        setSize(Toolkit.getDefaultToolkit().getScreenSize());
        setLocation(0,0);
        show();

        // Prompt the user for whether or not they want to install
        // the J2SE Component Demo on their system.
        int ans;
        try {
            String [] op1 = {"   OK   ","Exit"};
            // ans starts at 1 so that the loop runs at least once.
            ans = 1;
            while (ans != 0) {
                ans = JOptionPane.showOptionDialog(this,
                    "This will install the Demo version of the Acme\n" +
                    "Portfolio v5.0 J2SE(TM) Component onto your system.\n" +
                    "\n" +
                    "Press OK to continue or Exit to abort.",
                    "Acme Portfolio Demo Installation",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    new ImageIcon(tempDirName+"/"+iconOutputName),
                    op1, op1[0]
                );
                // Index 1 is Exit, and CLOSED_OPTION (-1) means the window was closed. Both lead
                // to geddout. If the user chooses Continue there, the loop shows the prompt again,
                // and only OK (0) lets the run go on.
                if (ans == JOptionPane.CLOSED_OPTION || ans == 1) 
                    geddout();
            }
        } catch (Exception ex) {
            System.exit(0);
        }

        // Display the license agreement.
        try {
            // If the license copy is missing or unreadable, the exception goes to the catch below
            // and the installer exits without a message.
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                    new FileInputStream(new File(tempDirName,licenseOutputName))
            ));
            // The number of rows scales with the screen. For example, a screen 768 pixels high
            // gives 768 / 32 = 24 rows, with a fixed 47 columns.
            JTextArea licenseArea = new JTextArea(
                Toolkit.getDefaultToolkit().getScreenSize().height / 32,47
            );
			licenseArea.setFont(new Font("Monospaced",Font.PLAIN,12));
            String s;
            while ((s = reader.readLine())!= null) { 
                licenseArea.append(s + "\n");
            }
            reader.close();
            // Disabling the text area makes the license read-only.
            licenseArea.setEnabled(false);
            // The code moves on to the folder chooser only once this constructor returns.
            new LicenseDialog(licenseArea, this);
        } catch (Exception e) {
            System.exit(0);
        }

        String destinationDirString = destinationDirName;
        // Get a cleaner display if we chop any trailing /'s
        if (destinationDirString.indexOf('/') >= 0) {
            // Any slash at all causes the last character to be dropped. This assumes the slash is
            // the trailing one, so Portfolio5.0-J2SE-Demo/ is shown as Portfolio5.0-J2SE-Demo.
            destinationDirString = destinationDirString.substring(0,
                destinationDirString.length() - 1
            );
        }

        // Let them choose a directory for their Portfolio Collection's
        // destination directory.
        String [] op0 = {"Next","Exit"};
        int ans0;

        FolderBrowser folderBrowser = new FolderBrowser();
        folderBrowser.setVisibleRowCount(15);
        folderBrowser.browseFile(new File(""));
        JPanel browserPanel = new JPanel(new BorderLayout(100, 0));
        browserPanel.add("North", createTextJPanel(
            "Please select a destination directory for the installation\n" +
            "files. All installation files will be placed within a directory\n" +
            "named `" + destinationDirString + "' under the destination\n" +
            "directory. If this directory does not exist it will be created\n" +
            "for you.\n \n" +
            "Press Next when done, or Exit to abort installation.\n " ));
        browserPanel.add("Center", folderBrowser.getJScrollPane());
        browserPanel.add("South", folderBrowser.getJTextFieldPanel());
        // The loop ends only through System.exit. It exits after a successful install, or when the
        // user confirms an exit in geddout. Every other path breaks out of the switch and shows
        // the chooser again.
        while (true) {
            ans0 = JOptionPane.showOptionDialog(this,
                browserPanel,
                "Select Installation Directory",
                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, op0, op0[0]);
            switch (ans0) {
                case 0:
                    destination = folderBrowser.getSelectedFolder();
                    // If no folder was picked, a hint is shown and the chooser comes back.
                    if (destination == null) {
                        JOptionPane.showMessageDialog(this,
                            "Please select a destination directory for the " +
                            "installation\nof this J2SE component.",
                            "Unspecified Destination Directory",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                    } else {
                        if (new File(destination, destinationDirName).exists()) {
                            if (new File(
                                    destination, destinationDirName
                                ).isDirectory()) {
                                // ans0 is reset to 0 so that the confirmation loop runs at least
                                // once.
                                ans0 = 0;
                                // Yes leaves the loop and goes on to extraction. No ends the loop
                                // and returns to the chooser. Cancel calls geddout, and closing
                                // the dialog (-1) asks the question again.
                                while (ans0 != JOptionPane.NO_OPTION) {
                                    ans0 = JOptionPane.showConfirmDialog(this,
                                        "The destination path you have just chosen already contains\n" +
                                        "a directory called `" + destinationDirString + "'. Are you sure\n" +
                                        "you wish to install this J2SE Component in this directory?\n ",
                                        "Destination Directory Already Exists",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE
                                    );
                                    if (ans0 == JOptionPane.YES_OPTION) break;
                                    if (ans0 == JOptionPane.CANCEL_OPTION) {
                                        geddout();
                                    }
                                }
                                if (ans0 != JOptionPane.YES_OPTION) {
                                    break;
                                }
                            } else{
                                // A path that exists but is not a directory always returns to the
                                // chooser. The conflict message is shown only when the path is a
                                // regular file.
                                if (new File(
                                        destination, destinationDirName
                                    ).isFile()) {
                                    JOptionPane.showMessageDialog(this,
                                    "The destination path you chose contains a file with the same\n" +
                                    "name as the destination directory for this J2SE Component. You\n" +
                                    "should either move the file from its current location or choose\n" +
                                    "another destination directory.\n ",
                                    "Filename Conflict: " + destinationDirString,
                                    JOptionPane.INFORMATION_MESSAGE
                                    );
                                }
                                break;
                            }
                        }
                        // Since they've come this far, we should extract all
                        // files associated with this installation package !!
                        if (!extractDirFromJar(jarName, packsDirName,
                            destinationDirName, destination)) {
                            JOptionPane.showMessageDialog(this,
                            "Not all installation files could be written to the destination\n" +
                            "directory. Please check that it is writable and has enough free\n" +
                            "space, or choose another destination directory.\n ",
                            "Installation Failed: " + destinationDirString,
                            JOptionPane.ERROR_MESSAGE
                            );
                            break;
                        }
                        // This does not return until the dialog has been disposed, because its
                        // constructor ends in showAndWait. If Finish was pressed, setFinaleChoice
                        // has already set readme and launch. If the window was closed instead,
                        // both flags keep their default of false.
                        new FinishDialog(this);
                        // Any failure to read README.TXT is silently skipped, and the launch step
                        // still runs.
                        if (readme) {
                            // Read and Display the ReadMe File
                            try {
                                File readMeFile = new File(
                                    new File(destination,destinationDirName),
                                    "README.TXT"
                                );
                                BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(
                                        new FileInputStream(readMeFile)
                                ));
                                JTextArea readMeArea = new JTextArea(25,81);
                                readMeArea.setFont(
                                    new Font("Monospaced",Font.PLAIN,12)
                                );
                                String s1;
                                while ((s1 = reader.readLine())!= null) { 
                                    readMeArea.append(s1 + "\n");
                                }
                                reader.close();
                                readMeArea.setEnabled(false);
                                JOptionPane.showMessageDialog(this,
                                    new JScrollPane(readMeArea),
                                    "README: Acme Portfolio Demo",
                                    JOptionPane.INFORMATION_MESSAGE
                                );
                            } catch (Exception e) { }
                        }
                        if (launch) {
                            try {
                                // This builds a file: URL for Index.html inside the installed
                                // folder and passes it to the browser as its command-line
                                // argument.
                                String indexUrl = new File(
                                    new File(destination,destinationDirName),
                                    "Index.html"
                                ).toURL().toString();
                                int launchLoop = 0;
                                // The Windows 9 test has to come before the general Windows test.
                                // A name such as Windows 95 also contains Windows and would
                                // otherwise get the NT table.
                                if (System.getProperty(
                                    "os.name").indexOf("Windows 9") >= 0
                                ) {
                                    while (launchLoop < windowsBrowsers.length) {
                                        try {
                                            // exec throws when the command cannot be started, and
                                            // that moves on to the next entry. A start that
                                            // succeeds ends the search, even if that browser then
                                            // fails to open the page.
                                            Runtime.getRuntime().exec(new String [] {
                                                windowsBrowsers[launchLoop], indexUrl
                                            });
                                            break;
                                        } catch (Exception e) {
                                            launchLoop++;
                                        }
                                    }
                                } else {
                                    if (System.getProperty(
                                        "os.name"
                                    ).indexOf("Windows") >= 0) {
                                        while (launchLoop < ntBrowsers.length) {
                                            try {
                                                Runtime.getRuntime().exec(new String [] {
                                                    ntBrowsers[launchLoop], indexUrl
                                                });
                                                break;
                                            } catch (Exception e) {
                                                launchLoop++;
                                            }
                                        }
                                    } else {
                                        while (launchLoop < otherBrowsers.length) {
                                            try {
                                                Runtime.getRuntime().exec(new String [] {
                                                    otherBrowsers[launchLoop], indexUrl
                                                });
                                                break;
                                            } catch (Exception e) {
                                                launchLoop++;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) { }
                        }
                        // The program ends after a successful install, so the chooser loop never
                        // runs again.
                        System.exit(0);
                    }
                    // Reached after an empty selection, a declined existing directory, a name
                    // conflict or a failed extraction; the while loop re-shows the chooser.
                    break;
                // This handles Exit (1) and a closed chooser (-1). If the user chooses Continue in
                // geddout, the break goes back to the chooser.
                default: geddout(); break; // We'll exit
            }
        }
     }

    // Records the choices made in the FinishDialog.
    public void setFinaleChoice(boolean readme, boolean launch) {
        // FinishDialog calls this just before it disposes itself. The constructor reads both
        // fields after new FinishDialog returns.
        this.readme = readme;
        this.launch = launch;
    }

    // This creates a JPanel and fills it with lines' of JLabel's dependent
    // upon the line delimiters encountered during the String Tokenizer process.
    public static JPanel createTextJPanel(Object labels) {
        JPanel textLinesPanel = new JPanel();
        JLabel [] tempLabels;
        textLinesPanel.setLayout(new BoxLayout(textLinesPanel,BoxLayout.Y_AXIS));
        // Because each of \r and \n counts as a delimiter and empty tokens are never returned,
        // blank lines vanish. That is why the texts use a line holding a single space for vertical
        // gaps. For example, "a\n \nb" gives three labels: "a", " " and "b".
        StringTokenizer stringTokenizer =
            new StringTokenizer(labels.toString(),"\r\n");
        // The label array is sized from countTokens before any token is read, so the loop takes
        // exactly that many.
        tempLabels = new JLabel[stringTokenizer.countTokens()];
        for (int i = 0; i < tempLabels.length; i++) {
            tempLabels[i] = new JLabel((String)stringTokenizer.nextElement());
            tempLabels[i].setForeground(
                UIManager.getColor("OptionPane.messageForeground")
            );
            textLinesPanel.add(tempLabels[i]);
        }
        return textLinesPanel;
    }

    // This will enable us to extract an entire directory of files from a JAR file.
    // Returns false as soon as a file cannot be extracted.
    public static boolean extractDirFromJar
                    (String jar, String source, String target, File outputDir) {
        // The jar is read here only to list its entries. Each file entry is copied by
        // extractFromJar, which opens the jar again for every entry.
        try (JarFile jarFile = new JarFile(jar)) {
            Enumeration jarItems = jarFile.entries();
            String extractionSource, extractionTarget;
            while (jarItems.hasMoreElements()) {
                ZipEntry zi = (ZipEntry) jarItems.nextElement();
                if (zi.getName().startsWith(source)) {
                    extractionSource = zi.getName();
                    // The matched prefix is swapped for target. For example, the entry
                    // PortfolioDemo/docs/a.txt with source PortfolioDemo/ becomes
                    // Portfolio5.0-J2SE-Demo/docs/a.txt under outputDir, and the prefix entry
                    // itself maps to the bare target folder.
                    extractionTarget =
                        target + extractionSource.substring(source.length());
                    File outFile = new File(outputDir,extractionTarget);
                    if (zi.isDirectory()) {
                        // Must be a directory, so create
                        try {
                            // Parent folders are created only by directory entries.
                            // FileOutputStream does not create them, so a file that comes before
                            // its folder's entry makes the copy fail.
                            outFile.mkdirs();
                        } catch (Exception e) {}
                    } else if (!extractFromJar(jar, zi.getName(), outFile)) {
                        // The first failed file stops the walk. Files already written stay on
                        // disk.
                        return false;
                    }
                }
            }
            // This is also reached when no entry matches source, in which case nothing is written.
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    // Sets the destination directory.
    public void setDestination(File dest) {
        // This replaces the folder chosen in the constructor. It is read by getDeploymentDir and
        // by the README and launch steps.
        destination = dest;
    }

    // Returns the Deployment directory within the installation directory.
    public File getDeploymentDir() {
        // When destination is null, File treats the null parent as absent, so the result becomes
        // the relative path Portfolio5.0-J2SE-Demo/Deployment.
        return new File(
            new File(destination,destinationDirName), "Deployment"
        );
    }
   
    // ------------------------------------------------------------------
    // The following methods are used to do the double buffering / graphics
    public void update(Graphics g) {
        // Main painting procedure
        paint(g);
    }

    /**
     * The background is drawn into the buffer only once, scaled to the window size at that moment.
     * A later resize keeps the first buffer.
     */
    public void paint(Graphics g) {
        // Does the double buffering
        if (offscreen == null) {
            offscreen = createImage(getSize().width,getSize().height);
            tg = offscreen.getGraphics();
            tg.drawImage(bgImage,0,0,getSize().width,getSize().height, this);
        }
        g.drawImage(offscreen,0,0, this);
    }

    // Creates a new file, and extracts contents of a jar file entry to it
    public static boolean extractFromJar(String jar, String source, File destination) {
        // The output file is created only after the entry's stream is obtained. An entry missing
        // from the jar therefore creates no file, and false is returned, as for any failure. An
        // existing file at destination is overwritten.
        try (JarFile jarFile = new JarFile(jar);
            InputStream in =
                jarFile.getInputStream(jarFile.getEntry(source));
            FileOutputStream out = new FileOutputStream(destination)) {
            // The entry is copied in chunks of up to 4096 bytes until read returns -1 at the end
            // of the stream.
            byte[] buffer = new byte[4096];
            int bytes_read;
            while((bytes_read = in.read(buffer)) > 0 )
                out.write(buffer,0,bytes_read);
            // Returning true means every byte was written. The streams are closed by
            // try-with-resources.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Prompt the user if they really want to get the hell out of here :)
    public void geddout() {
        // Continue, at index 1, is the default button, so pressing Enter resumes the installation.
        String [] op = { "Exit", "Continue" };
        int ans4 = JOptionPane.showOptionDialog(this,
            "Do you really want to exit?\n\n" +
            "If you wish to abort the installation, press\n" +
            "again the Exit button. To resume the installation\n" +
            "process, please click the Continue button.\n ",
            "Exit Installation",
            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
            null, op, op[1] 
        );
        // Only Exit (0) ends the program. Continue or closing this dialog (-1) returns to the
        // caller, which then shows its own prompt again.
        if (ans4 == 0) {
            System.exit(0);
        }
    }
}
