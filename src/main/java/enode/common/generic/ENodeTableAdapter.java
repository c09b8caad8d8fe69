package enode.common.generic;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * The table's paste action: the clipboard's text, rows by newline and cells by tab, goes into the
 * table from the selected cell on, through the table's setValueAt. Copying stays the table's own.
 */
public class ENodeTableAdapter extends AbstractAction {

    private final JTable jTable;
    private boolean allowPaste = false;

    public ENodeTableAdapter(JTable jTable) {
        this.jTable = jTable;
    }

    public ENodeTableAdapter setAllowPaste(boolean allowPaste) {
        this.allowPaste = allowPaste;
        return this;
    }

    public void install() {
        jTable.getActionMap().put("paste", this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        int startRow = jTable.getSelectedRow();
        int startColumn = jTable.getSelectedColumn();
        // Without paste allowed, or a selected cell, pasting changes nothing.
        if (!allowPaste || startRow < 0 || startColumn < 0) {
            return;
        }
        String text;
        try {
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException | IOException ex) {
            return;
        }
        // Cells past the table's edge are dropped.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length && startRow + i < jTable.getRowCount(); i++) {
            String[] cells = lines[i].split("\t");
            for (int j = 0; j < cells.length && startColumn + j < jTable.getColumnCount(); j++) {
                jTable.setValueAt(cells[j], startRow + i, startColumn + j);
            }
        }
    }
}
