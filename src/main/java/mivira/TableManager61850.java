/*
 * Keeps a Swing JTable and a list of ENodeTableRowInformation61850 objects in step, with one model
 * row for each list entry, in the same order. Cell edits reach the row objects through the table
 * model listener, which stores each edited value and writes the stored result back into the cell.
 * Changes raised by the row objects go the other way, through a property change listener that
 * rewrites that row's cells. Each time rows are loaded or a map offset changes, every row is
 * rescanned for pairs that share both tag text and map offset. Which columns show and which can be
 * edited depends on the client, server and client-point flags of the table attributes.
 */
package mivira;

import enode.common.generic.AutoWideningComboBox;
import enode.common.generic.ENodeTableAdapter;
import enode.common.generic.ENodeTableCellRenderer;
import enode.common.generic.TableColumnHeaderToolTips;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class TableManager61850 {

    private final TableManagerPanel panel;
    private final JTable jTable;
    private final DefaultTableModel tableModel;
    /**
     * Indexed like the model rows, so model row n always shows list entry n; code that reads it by
     * row number must pass model indexes, not view indexes.
     */
    private ArrayList<ENodeTableRowInformation61850> tableRowInformationList;
    private final ENodeTableCellRenderer eNodeTableCellRenderer;
    private boolean enforceValidContents = true;
    /**
     * Holds every column in enum order, including hidden ones, so that getColumn can find a column
     * by its enum ordinal after columns are removed from the view.
     */
    private ArrayList<TableColumn> tableColumnsList;
    private final ENodeTableAttributes61850 tableAttributes;

    public TableManager61850(ENodeTableAttributes61850 tableAttributes) {
        this(tableAttributes, new JTable());
        this.getjTable().getTableHeader().setReorderingAllowed(false);
    }

    /**
     * The steps run in a fixed order: the model and columns need jTable assigned, the renderer
     * must exist before setTableRows colours rows, and the panel wraps the jTable field, so it is
     * built after that field is set.
     */
    public TableManager61850(ENodeTableAttributes61850 tableAttributes, JTable jTable) {

        this.tableAttributes = tableAttributes;

        tableModel = newTableModel();

        this.jTable = jTable;
        this.jTable.setModel(tableModel);
        this.jTable.createDefaultColumnsFromModel();

        // Backspace is bound to JTable's built-in "startEditing" action, so it opens the editor on
        // the selected cell instead of doing nothing.
        this.jTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "startEditing");

        initialiseTableColumnsList();
        resetVisibleTableColumns();

        eNodeTableCellRenderer = new ENodeTableCellRenderer(Object.class);

        this.jTable.repaint();
        panel = new TableManagerPanel();

        // Makes JTable end any open edit when focus moves to another component, so a half-typed
        // value is not left in an open editor.
        this.jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        this.jTable.getModel().addTableModelListener(new TableModelListenerImpl());

        // Pasting into the table is turned on only when the attributes say the table produces
        // client points.
        new ENodeTableAdapter(jTable).setAllowPaste(tableAttributes.producesClientPoints()).install();

        // With no default editor for Object, a cell can be edited only if its column has its own
        // editor: tag and description when client points are produced, and the map offset combo
        // for servers.
        jTable.setDefaultEditor(Object.class, null);
        jTable.setDefaultRenderer(Object.class, eNodeTableCellRenderer);

        // Starts with an empty list, so tableRowInformationList is never null once construction
        // finishes.
        this.setTableRows(new ArrayList<>());

        this.getjTable().getTableHeader().setReorderingAllowed(false);

        // Offers map offsets from 0 up to one less than the two-digit number found at positions 3
        // and 4 of the row's data type text. For example, "08" there gives count 7 and the choices
        // "0" to "7".
        TableCellEditor mapOffsetCellEditor = new DefaultCellEditor(new AutoWideningComboBox()) {

            @Override
            public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {

                JComboBox c = (JComboBox) super.getTableCellEditorComponent(jTable, value, isSelected, row, column);

                // The editor receives a view row, but the list follows model order, so the index
                // is converted first; a sorted view would otherwise edit the wrong row.
                row = getModelRowIndex(row, jTable);
                ENodeTableRowInformation61850 tableRowInformation = tableRowInformationList.get(row);
                int count = Integer.parseInt(tableRowInformation.associatedPointDataType.toString().substring(3, 5)) - 1;
                DefaultComboBoxModel enableModel = new DefaultComboBoxModel();
                for (int i = 0; i <= count; i++) {
                    enableModel.addElement("" + i);
                }
                enableModel.setSelectedItem(tableRowInformation.getMapOffset());
                c.setModel(enableModel);
                // Rows whose map offset is disabled get no editor component.
                if (tableRowInformation.getEnableMapOffset()) {
                    return c;
                } else {
                    return null;
                }
            }
        };

        // The combo editor is attached only for servers, at column position 3 of the column model.
        if (this.tableAttributes.isServer()) {
            this.jTable.getColumnModel().getColumn(3).setCellEditor(mapOffsetCellEditor);
        }

    }

    /**
     * Returns -1 when there is no table or no row list; otherwise it maps a view row to its model
     * row through the table's sorter.
     */
    private int getModelRowIndex(int rowIndex, JTable table) {

        int modelRowIndex = -1;
        if (table != null) {
            if (tableRowInformationList != null) {
                modelRowIndex = table.convertRowIndexToModel(rowIndex);
            }
        }
        return modelRowIndex;
    }

    public boolean isEnforceValidContents() {
        return enforceValidContents;
    }

    public void setEnforceValidContents(boolean enforceValidContents) {
        this.enforceValidContents = enforceValidContents;
    }

    /**
     * Model columns are added in enum order, so a model column index equals the matching enum
     * ordinal; saveTableValue and getColumn both rely on this.
     */
    private DefaultTableModel newTableModel() {

        DefaultTableModel tableModel = new DefaultTableModel();
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            tableModel.addColumn(enumTableColumn.getTitle());
        }
        return tableModel;
    }

    public ArrayList<ENodeTableRowInformation61850> getTableRowInformationList() {
        return tableRowInformationList;
    }

    private void initialiseTableColumnsList() {

        tableColumnsList = new ArrayList<>();

        TableColumnHeaderToolTips tips = new TableColumnHeaderToolTips(jTable);
        int columnIndex = 0;
        // The column model is still the one built from the model here, so position columnIndex
        // holds the column for this enum value.
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            TableColumn column = jTable.getColumnModel().getColumn(columnIndex);
            tableColumnsList.add(column);
            tips.setToolTip(column, enumTableColumn.getToolTip(tableAttributes.isClient()));
            columnIndex++;
            switch (enumTableColumn) {
                case TAG:
                case DESCRIPTION:
                    if (tableAttributes.producesClientPoints()) {
                        TableCellEditor cellEditor = new DefaultCellEditor(new JTextField());
                        column.setCellEditor(cellEditor);
                    }
                    break;
            }
        }
    }

    /**
     * Every column is first removed from the view and then the displayed ones are added back in
     * enum order. This leaves the view free of duplicates no matter what it held before.
     */
    private void resetVisibleTableColumns() {

        if (tableColumnsList == null) {
            initialiseTableColumnsList();
        }

        for (TableColumn tc : tableColumnsList) {
            jTable.removeColumn(tc);
        }
        for (EnumTableColumns61850 enumTableColumn : EnumTableColumns61850.values) {
            // Map offset is never shown to clients, whatever isDisplayed reports.
            if (!(tableAttributes.isClient() && enumTableColumn == EnumTableColumns61850.MAP_OFFSET)) {
                if (enumTableColumn.isDisplayed(tableAttributes)) {
                    jTable.addColumn(getColumn(enumTableColumn));
                }
            }
        }
    }

    private TableColumn getColumn(EnumTableColumns61850 enumTableColumn) {
        return tableColumnsList.get(enumTableColumn.ordinal());
    }

    /**
     * Replaces the rows shown. Listeners come off the old row objects first, so old rows can no
     * longer rewrite this table's cells.
     */
    public void setTableRows(ArrayList<ENodeTableRowInformation61850> tableRowInformationList) {

        if (this.tableRowInformationList != null) {
            for (ENodeTableRowInformation61850 rowInfo : this.tableRowInformationList) {
                rowInfo.removePropertyChangeListener(tableRowInformationListener);
            }
        }

        this.tableRowInformationList = tableRowInformationList;

        eNodeTableCellRenderer.clearRowColours();
        // Clearing the model and adding rows raise delete and insert events, not update events, so
        // the model listener does not push these values back into the row objects.
        tableModel.setRowCount(0);
        int row = 0;
        for (ENodeTableRowInformation61850 rowInfo : tableRowInformationList) {
            Object[] os = new Object[tableModel.getColumnCount()];
            os[0] = rowInfo.get(EnumTableColumns61850.TAG);
            os[1] = rowInfo.get(EnumTableColumns61850.DESCRIPTION);
            os[2] = rowInfo.associatedPointDataType;
            os[3] = rowInfo.associatedPointtExchangeType;
            // A disabled map offset is shown as "-" instead of its stored value.
            if (!rowInfo.getEnableMapOffset()) {
                os[4] = "-";
            } else {
                os[4] = rowInfo.get(EnumTableColumns61850.MAP_OFFSET);
            }

            tableModel.addRow(os);
            eNodeTableCellRenderer.setupRowColourAndTooltip(row, rowInfo.getAssociatedPoint());
            row++;
        }

        showTableErrors();

        // Listeners are added only after the model is filled and conflicts are checked, so any
        // change events raised by that work do not reach this table.
        for (ENodeTableRowInformation61850 rowInfo : this.tableRowInformationList) {
            rowInfo.addPropertyChangeListener(tableRowInformationListener);
        }

    }

    /**
     * Recolours every row and then marks map offset conflicts. It runs over the whole list each
     * time, so its cost grows with the square of the row count.
     */
    private void showTableErrors() {

        eNodeTableCellRenderer.clearAllColours();

        ArrayList<ENodeTableRowInformation61850> conflictRows = new ArrayList<>();

        String message = "Map Conflict";

        int iRow = -1;
        for (ENodeTableRowInformation61850 baseRow : tableRowInformationList) {

            ++iRow;

            eNodeTableCellRenderer.setupRowColourAndTooltip(iRow, baseRow.getAssociatedPoint());
            eNodeTableCellRenderer.setCellTooltip(iRow, EnumTableColumns61850.TAG.ordinal(), baseRow.get(EnumTableColumns61850.TAG).toString());
            eNodeTableCellRenderer.setCellTooltip(iRow, EnumTableColumns61850.DATA_TYPE.ordinal(), baseRow.associatedPointDataType.toString());
            eNodeTableCellRenderer.setCellTooltip(iRow, EnumTableColumns61850.EXCHANGE_TYPE.ordinal(), baseRow.associatedPointtExchangeType.toString());
            eNodeTableCellRenderer.setCellTooltip(iRow, EnumTableColumns61850.MAP_OFFSET.ordinal(), baseRow.get(EnumTableColumns61850.MAP_OFFSET).toString());

            // A row already flagged is not used as a base again. Each base is still compared with
            // every unflagged row, so no conflicting pair is missed.
            if (!conflictRows.contains(baseRow)) {
                boolean conflictExists = false;
                for (int i = 0; i < this.tableRowInformationList.size(); i++) {
                    ENodeTableRowInformation61850 testRow = this.tableRowInformationList.get(i);
                    if (baseRow != testRow) {
                        if (!conflictRows.contains(testRow)) {

                            // A conflict needs identical tag text and equal map offsets. For
                            // example, with A("x",0), B("x",0) and C("x",1), A finds B, both are
                            // flagged, and C stays complete.
                            if (baseRow.get(EnumTableColumns61850.TAG).toString().equals(testRow.get(EnumTableColumns61850.TAG).toString())) {
                                if (baseRow.getMapOffset().equals(testRow.getMapOffset())) {
                                    conflictExists = true;
                                    conflictRows.add(testRow);
                                }
                            }
                        }
                    }
                }
                if(conflictExists) conflictRows.add(baseRow);
            }
        }

        // A second pass sets the completion flag on every row: false for flagged rows, whose map
        // offset cell gets the conflict colour and tooltip, and true for all others.
        for (int row = 0; row < tableRowInformationList.size(); row++) {

            if (conflictRows.contains(tableRowInformationList.get(row))) {

                eNodeTableCellRenderer.setCellColour(row, EnumTableColumns61850.MAP_OFFSET.ordinal(), ENodeTableCellRenderer.CELL_CONFLICTING);
                eNodeTableCellRenderer.setCellTooltip(row, EnumTableColumns61850.MAP_OFFSET.ordinal(), message);
                tableRowInformationList.get(row).setMapOffsetComplete(Boolean.FALSE);
            } else {

                tableRowInformationList.get(row).setMapOffsetComplete(Boolean.TRUE);

            }
        }

        jTable.repaint();

    }

    public JPanel getPanel() {
        return panel;
    }

    public JTable getjTable() {
        return jTable;
    }

    public ENodeTableAttributes61850 getTableAttributes() {
        return tableAttributes;
    }

    /**
     * A columnInput of -1, the value TableModelEvent uses for all columns, saves every cell in the
     * row. Otherwise only that column is saved.
     */
    private void saveTableValue(int row, int columnInput) {

        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            if (columnInput == -1 || columnInput == column) {
                ENodeTableRowInformation61850 rowInfo = tableRowInformationList.get(row);
                EnumTableColumns61850 enumColumn = EnumTableColumns61850.fromOrdinal(column);
                Object newValue = tableModel.getValueAt(row, column);

                // The row object gets the raw cell value first. Its stored value is then written
                // back, so the cell shows whatever the row object kept.
                rowInfo.put(enumColumn, newValue, null);
                tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
            }
        }
    }

    /**
     * Copies the row object's current values into the model without reading the cells; -1 again
     * means every column.
     */
    private void updateTableValue(int row, int columnInput) {

        for (int column = 0; column < tableModel.getColumnCount(); column++) {
            if (columnInput == -1 || columnInput == column) {
                ENodeTableRowInformation61850 rowInfo = tableRowInformationList.get(row);
                EnumTableColumns61850 enumColumn = EnumTableColumns61850.fromOrdinal(column);
                tableModel.setValueAt(rowInfo.get(enumColumn), row, column);
            }
        }
    }

    private final PropertyChangeListener tableRowInformationListener = new TableRowInformationListenerImpl();

    private class TableRowInformationListenerImpl implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            ENodeTableRowInformation61850 rowInfo = (ENodeTableRowInformation61850) evt.getSource();

            String name = evt.getPropertyName();
            // Every change refreshes its own row's cells. A map offset change can also create or
            // clear conflicts with other rows, so all rows are rechecked.
            int row = tableRowInformationList.indexOf(rowInfo);
            if (row >= 0) {
                updateTableValue(row, -1);
            }
            if (name.equals("MAP_OFFSET")) {
                TableManager61850.this.showTableErrors();
            }
        }

    }

    /**
     * Pushes user edits from the model into the row objects. Only update events are handled.
     */
    private class TableModelListenerImpl implements TableModelListener {

        /**
         * Counts saves in progress; the writes made by saveTableValue fire nested update events,
         * and this guard makes them be ignored instead of saved again.
         */
        private int codeEdits = 0;

        @Override
        public void tableChanged(TableModelEvent e) {

            if (e.getType() == TableModelEvent.UPDATE) {
                if (codeEdits == 0) {
                    ++codeEdits;
                    for (int rowNumber = e.getFirstRow(); rowNumber <= e.getLastRow(); ++rowNumber) {
                        saveTableValue(rowNumber, e.getColumn());
                    }
                    --codeEdits;
                }
            }
        }

    }

    /**
     * Shows the table inside a scroll pane, with a preferred size of 500 by 200 pixels.
     */
    private class TableManagerPanel extends JPanel {

        public TableManagerPanel() {
            setLayout(new BorderLayout());

            add(new JScrollPane(jTable));
            setPreferredSize(new Dimension(500, 200));
        }
    }

}
