import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the folders of the folder being browsed, after ".." for its parent. A click chooses a
 * folder and shows its path in the text field; a double click browses into it.
 */
class FolderBrowser extends JList<String> implements ListSelectionListener {

    private static final String parentName = "..";
    private DefaultListModel<String> folderNames = new DefaultListModel<String>();
    private File browsedFolder;                 // Folder whose folders are listed
    private JScrollPane scrollPane;
    private JTextField pathField = new JTextField();
    private JPanel textFieldPanel = new JPanel(new BorderLayout());

    // Constructor
    public FolderBrowser() {
        setModel(folderNames);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        addListSelectionListener(this);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (e.getClickCount() == 2 && index >= 0
                        && getCellBounds(index, index).contains(e.getPoint())) {
                    browseFile(folderAt(index));
                }
            }
        });
        scrollPane = new JScrollPane(this);
        pathField.setEditable(false);
        textFieldPanel.add("West", new JLabel("Destination directory: "));
        textFieldPanel.add("Center", pathField);
    }

    // Lists the folders of folder (new File("") stands for the working folder); nothing is
    // chosen afterwards.
    public void browseFile(File folder) {
        browsedFolder = folder.getAbsoluteFile();
        folderNames.clear();
        if (browsedFolder.getParentFile() != null) {
            folderNames.addElement(parentName);
        }
        String [] names = browsedFolder.list();
        if (names == null) return;
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            if (new File(browsedFolder, names[i]).isDirectory()) {
                folderNames.addElement(names[i]);
            }
        }
    }

    public JScrollPane getJScrollPane() {
        return scrollPane;
    }

    public JPanel getJTextFieldPanel() {
        return textFieldPanel;
    }

    // The chosen folder, or null when none is chosen.
    public File getSelectedFolder() {
        int index = getSelectedIndex();
        return index < 0 ? null : folderAt(index);
    }

    // Shows the chosen folder's path.
    public void valueChanged(ListSelectionEvent e) {
        File folder = getSelectedFolder();
        pathField.setText(folder == null ? "" : folder.getPath());
    }

    private File folderAt(int index) {
        String name = folderNames.getElementAt(index);
        return name.equals(parentName)
            ? browsedFolder.getParentFile() : new File(browsedFolder, name);
    }
}
