/*
 * Drives the installer's main through whole runs by clicking its dialogs. Setup builds the jar
 * once and installs a SecurityManager whose exit check sets the shared volatile flag `exited`.
 * Each test then starts main on a fresh thread with a new destination folder. The tests call
 * answer, choose and close, which find a dialog by title prefix, act on the event thread and poll
 * until the dialog closes or another window appears. assertEnded checks that the run ended through
 * an exit attempt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the installer's main in the tests' working folder (target/run), beside an install.jar
 * made of the built classes, and answers its dialogs as a user would. System.exit is refused, so
 * that the run ends by an exception on the installer's thread.
 */
public class InstallerTest {

    /**
     * titled matches these as prefixes of a dialog's title.
     */
    static final String welcome = "Acme Portfolio Demo Installation", exitQuestion = "Exit Installation",
        license = "License Agreement", chooser = "Select Installation Directory";
    /**
     * Written on whichever thread calls System.exit and read on the test thread, hence volatile.
     */
    static volatile boolean exited;
    Thread installer;
    File destination;

    @BeforeClass
    public static void makeJarAndRefuseExit() throws Exception {
        Path classes = Paths.get(PortfolioInstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(PortfolioInstaller.jarName))) {
            // skip(1) drops the classes folder itself, whose relative name would be empty.
            Iterator<Path> paths = Files.walk(classes).skip(1).iterator();
            while (paths.hasNext()) {
                Path path = paths.next();
                String name = classes.relativize(path).toString();
                // Zip directory entries are marked by a trailing "/"; only files get content.
                jar.putNextEntry(new ZipEntry(Files.isDirectory(path) ? name + "/" : name));
                if (!Files.isDirectory(path)) jar.write(Files.readAllBytes(path));
            }
        }
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the manager from refusing anything but exit.
            public void checkPermission(Permission p) { }
            public void checkExit(int status) {
                exited = true;
                // The exception unwinds main on the installer thread and is swallowed there.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        // Later test classes get ordinary exits back.
        System.setSecurityManager(null);
    }

    @Before
    public void start() throws Exception {
        // Absolute, so the browser lists it and File comparisons match the paths it builds.
        destination = Files.createTempDirectory(Paths.get(""), "dest").toFile().getAbsoluteFile();
        // A browsed.txt left from an earlier test would spoil the checks on it.
        new File("browsed.txt").delete();
        exited = false;
        // main blocks in modal dialogs, so it needs its own thread while the test clicks.
        installer = new Thread(() -> {
            try { PortfolioInstaller.main(new String[0]); } catch (SecurityException e) { }
        });
        installer.start();
    }

    @After
    public void closeAll() throws Exception {
        // The join is bounded so a stuck run cannot hang the suite; leftover windows are then
        // disposed so the next test counts only its own.
        installer.join(20000);
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    public void startsOverTheBackgroundAndExitQuestionContinueAsksAgain() throws Exception {
        // Once the welcome dialog shows, the extracted files are expected to be in place.
        dialog(welcome);
        for (String name : new String[] { "background.jpg", "comp_j2se.gif", "LICENSE.TXT", "finale.jpg" }) {
            assertTrue(name, new File(PortfolioInstaller.tempDirName, name).isFile());
        }
        // The installer window is expected to cover the whole screen.
        assertTrue(showing().stream().anyMatch(w -> w instanceof PortfolioInstaller
            && w.getSize().equals(Toolkit.getDefaultToolkit().getScreenSize())));
        answer(welcome, "Exit");
        // Continue leads back to the welcome dialog, which is answered again.
        answer(exitQuestion, "Continue");
        answer(welcome, "Exit");
        answer(exitQuestion, "Exit");
        assertEnded();
    }

    @Test
    public void declinedLicenseAsksToExitAndStaysUntilAccepted() throws Exception {
        answer(welcome, "OK");
        answer(license, "Decline");
        answer(exitQuestion, "Continue");
        answer(license, "Accept");
        answer(chooser, "Exit");
        answer(exitQuestion, "Exit");
        assertEnded();
    }

    @Test
    public void chooserRefusesNoFolderNameConflictsAndFailedWritesThenInstallsIntoExistingFolder() throws Exception {
        // Here the destination name is taken by a plain file, so installing into "file" should
        // conflict.
        new File(destination, "file").mkdir();
        new File(destination, "file/" + PortfolioInstaller.destinationDirName).createNewFile();
        // mkdirs makes README.TXT a directory, so writing the README there is expected to fail.
        File unwritable = new File(destination, "folder/" + PortfolioInstaller.destinationDirName + "/README.TXT");
        unwritable.mkdirs();
        answer(welcome, "OK");
        answer(license, "Accept");
        answer(chooser, "Next");
        answer("Unspecified Destination Directory", "OK");
        choose("file");
        answer("Filename Conflict", "OK");
        choose("folder");
        answer("Destination Directory Already Exists", "No");
        choose("folder");
        answer("Destination Directory Already Exists", "Yes");
        answer("Installation Failed", "OK");
        // Removing that empty directory lets the next attempt succeed.
        unwritable.delete();
        choose("folder");
        answer("Destination Directory Already Exists", "Yes");
        File installed = new File(destination, "folder/" + PortfolioInstaller.destinationDirName);
        // Closing the window rather than pressing Finish should leave browsed.txt unwritten.
        close(dialog("Installation Complete"));
        assertEnded();
        assertTrue(new File(installed, "Index.html").isFile());
        assertFalse(new File("browsed.txt").exists());
    }

    @Test
    public void finishShowsReadmeAndStartsBrowsingTheInstalledPackage() throws Exception {
        answer(welcome, "OK");
        answer(license, "Accept");
        new File(destination, "fresh").mkdir();
        choose("fresh");
        File installed = new File(destination, "fresh/" + PortfolioInstaller.destinationDirName);
        // Clicked on the event thread, as Swing requires, before Finish.
        SwingUtilities.invokeAndWait(
            find(dialog("Installation Complete"), AbstractButton.class, "View the README file")::doClick);
        answer("Installation Complete", "Finish");
        JTextArea readme = find(dialog("README"), JTextArea.class, null);
        // The file is decoded with the default charset, as a plain String.
        assertEquals(new String(Files.readAllBytes(new File(installed, "README.TXT").toPath())), readme.getText());
        assertTrue(new File(installed, "LICENSE.TXT").isFile());
        answer("README", "OK");
        assertEnded();
        // browsed.txt is expected to hold the Index.html URL followed by a newline.
        assertEquals(new File(installed, "Index.html").toURL() + "\n",
            new String(Files.readAllBytes(Paths.get("browsed.txt"))));
    }

    // Picks a folder of the destination in the chooser and presses Next.
    void choose(String folder) throws Exception {
        FolderBrowser browser = find(dialog(chooser), FolderBrowser.class, null);
        // Swing components are touched on the event thread only.
        SwingUtilities.invokeAndWait(() -> {
            browser.browseFile(destination);
            browser.setSelectedValue(folder, false);
        });
        answer(chooser, "Next");
    }

    // Presses the button, then waits until its dialog is gone or another one shows.
    void answer(String title, String button) throws Exception {
        JDialog dialog = dialog(title);
        AbstractButton b = find(dialog, AbstractButton.class, button);
        // If the button's text is missing, b is null and the click fails on the event thread.
        act(dialog, () -> b.doClick());
    }

    void close(JDialog dialog) throws Exception {
        act(dialog, () -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    }

    void act(JDialog dialog, Runnable action) throws Exception {
        int shown = showing().size();
        // invokeLater, since a click that opens a modal dialog would not return until that dialog
        // closes, and invokeAndWait would stall here.
        SwingUtilities.invokeLater(action);
        // Counting windows before the click detects a new dialog even while the old one still
        // shows.
        waitFor(() -> !dialog.isShowing() || showing().size() > shown);
    }

    void assertEnded() throws Exception {
        installer.join(20000);
        // Both checks together mean main ended through the refused exit rather than by timing out.
        assertTrue(exited);
        assertFalse(installer.isAlive());
    }

    // The dialog showing under that title, after a user's pause: an option pane answered before
    // its shown event is handled takes the answer as a closed window.
    static JDialog dialog(String title) throws Exception {
        waitFor(() -> titled(title) != null);
        Thread.sleep(500);
        return titled(title);
    }

    static JDialog titled(String title) {
        for (Window w : showing()) {
            // The first showing dialog whose title starts with the given text wins.
            if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title)) return (JDialog) w;
        }
        return null;
    }

    static List<Window> showing() {
        List<Window> windows = new ArrayList<Window>();
        for (Window w : Window.getWindows()) if (w.isShowing()) windows.add(w);
        return windows;
    }

    static <T> T find(Component c, Class<T> type, String text) {
        // A non-null text casts to AbstractButton, so text may be given only with a button type;
        // trim ignores padding around labels.
        if (type.isInstance(c) && (text == null || ((AbstractButton) c).getText().trim().equals(text))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                // Depth-first, returning the first match in component order.
                T found = find(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times, 100 ms apart (about 20 seconds), then fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
