/*
 * Keeps one tooltip per column and, on each mouse move over a table's header, sets the header's
 * tooltip to the text stored for the column under the pointer. The constructor registers the
 * listener on the header itself, so tooltips can be stored before or after it.
 */
package enode.common.generic;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Shows the tooltip of the column under the mouse on a table's header.
 */
public class TableColumnHeaderToolTips extends MouseMotionAdapter {

    private final JTableHeader header;
    /**
     * Keyed by the column object, not its view index, so a stored tooltip stays with its column
     * when columns are dragged to new places.
     */
    private final Map<TableColumn, String> toolTips = new HashMap<>();

    public TableColumnHeaderToolTips(JTable jTable) {
        header = jTable.getTableHeader();
        header.addMouseMotionListener(this);
    }

    public void setToolTip(TableColumn column, String toolTip) {
        toolTips.put(column, toolTip);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int column = header.columnAtPoint(e.getPoint());
        // columnAtPoint gives -1 to the right of the last column, which clears the tooltip; a
        // column with no stored text also shows none.
        header.setToolTipText(column < 0 ? null : toolTips.get(header.getColumnModel().getColumn(column)));
    }
}
