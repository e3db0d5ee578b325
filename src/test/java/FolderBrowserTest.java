/*
 * Checks FolderBrowser against a JUnit temporary folder: picking a name yields the matching File
 * and shows its path, browsing elsewhere clears both, and simulated double clicks go into a folder
 * and back out through "..". The two static helpers read the list model and send clicks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FolderBrowserTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void givesTheChosenFolderAndShowsItsPathOrNullWhenNoneIsChosen() throws Exception {
        File folder = temp.newFolder("a");
        FolderBrowser browser = new FolderBrowser();
        // The temporary root has a parent, so the list starts with ".." and then "a".
        browser.browseFile(temp.getRoot());
        assertNull(browser.getSelectedFolder());
        browser.setSelectedValue("a", false);
        assertEquals(folder, browser.getSelectedFolder());
        JTextField field = InstallerTest.find(browser.getJTextFieldPanel(), JTextField.class, null);
        assertEquals(folder.getPath(), field.getText());
        // Clearing the list for the new folder drops the selection, so the path field is expected
        // to go back to empty.
        browser.browseFile(folder);
        assertNull(browser.getSelectedFolder());
        assertEquals("", field.getText());
    }

    @Test
    public void doubleClickGoesIntoAFolderAndBackUpListingOnlyFolders() throws Exception {
        temp.newFolder("a", "inner");
        temp.newFolder("b");
        temp.newFile("c.txt");
        FolderBrowser browser = new FolderBrowser();
        // Without a size the cells have no width, so the click point would fall outside the cell
        // bounds and be ignored.
        browser.setSize(200, 300);
        browser.browseFile(temp.getRoot());
        // "c.txt" is left out because it is not a directory.
        assertEquals(Arrays.asList("..", "a", "b"), listed(browser));
        doubleClick(browser, "a");
        assertEquals(Arrays.asList("..", "inner"), listed(browser));
        // ".." resolves to the parent of "a", which is the root again.
        doubleClick(browser, "..");
        assertEquals(Arrays.asList("..", "a", "b"), listed(browser));
    }

    static void doubleClick(FolderBrowser browser, String name) {
        int index = listed(browser).indexOf(name);
        Rectangle cell = browser.getCellBounds(index, index);
        // A click count of 2 one pixel inside the cell's corner passes the bounds check;
        // dispatchEvent handles it on this thread, so the listing has changed when it returns.
        browser.dispatchEvent(new MouseEvent(browser, MouseEvent.MOUSE_CLICKED, 0, 0,
            cell.x + 1, cell.y + 1, 2, false));
    }

    static java.util.List<String> listed(FolderBrowser browser) {
        // The cast relies on the constructor having set a DefaultListModel.
        return Collections.list(((javax.swing.DefaultListModel<String>) browser.getModel()).elements());
    }
}
