package enode.common.generic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints cells with the colours and tooltips set for their cell or row. Rows and columns are model
 * indices: the view row and column handed in are converted before anything is looked up.
 */
public class ENodeTableCellRenderer extends DefaultTableCellRenderer {

    public static final Color CELL_CONFLICTING = new Color(255, 150, 150);
    private static final Color ROW_NO_POINT = Color.LIGHT_GRAY;

    private final Class<?> valueClass;
    private final Map<Integer, Color> rowColours = new HashMap<>();
    private final Map<Integer, String> rowTooltips = new HashMap<>();
    private final Map<Point, Color> cellColours = new HashMap<>();
    private final Map<Point, String> cellTooltips = new HashMap<>();

    public ENodeTableCellRenderer(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    public void setCellColour(int row, int column, Color colour) {
        cellColours.put(new Point(row, column), colour);
    }

    public void setCellTooltip(int row, int column, String tooltip) {
        cellTooltips.put(new Point(row, column), tooltip);
    }

    // A row with no associated point gets a colour of its own.
    public void setupRowColourAndTooltip(int row, Object point) {
        if (point == null) {
            rowColours.put(row, ROW_NO_POINT);
            rowTooltips.put(row, "No associated point");
        } else {
            rowColours.remove(row);
            rowTooltips.put(row, point.toString());
        }
    }

    public void clearRowColours() {
        rowColours.clear();
        rowTooltips.clear();
    }

    public void clearAllColours() {
        clearRowColours();
        cellColours.clear();
        cellTooltips.clear();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A cleared background lets the default painting use the table's own colours.
        setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        int modelRow = table.convertRowIndexToModel(row);
        Point cell = new Point(modelRow, table.convertColumnIndexToModel(column));
        Color colour = cellColours.getOrDefault(cell, rowColours.get(modelRow));
        if (colour != null) {
            setBackground(colour);
        }
        setToolTipText(cellTooltips.getOrDefault(cell, rowTooltips.get(modelRow)));
        return this;
    }

    // Only values of the rendered class are shown as text.
    @Override
    protected void setValue(Object value) {
        super.setValue(valueClass.isInstance(value) ? value : null);
    }
}
