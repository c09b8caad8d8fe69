/*
 * Checks the renderer's colour order on a 2×2 table: a cell's colour comes before its row's, and a
 * cell with neither gets the table's normal or selection background.
 */
package enode.common.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import org.junit.Test;

public class ENodeTableCellRendererTest {

    private final JTable jTable = new JTable(2, 2);
    private final ENodeTableCellRenderer renderer = new ENodeTableCellRenderer(Object.class);

    /**
     * prepareRenderer passes in the table's selection and focus state, so the result is the colour
     * the table would paint.
     */
    private Color background(int row, int column) {
        Component cell = jTable.prepareRenderer(renderer, row, column);
        return cell.getBackground();
    }

    @Test
    public void aCellColourWinsOverItsRowColourAndTheTableColoursShowOtherwise() {
        // A null point gives row 0 the renderer's no-point colour.
        renderer.setupRowColourAndTooltip(0, null);
        renderer.setCellColour(0, 1, Color.RED);
        // Row 1 has no colour of its own, so its selected cell must show the selection background.
        jTable.changeSelection(1, 0, false, false);

        assertEquals(Color.RED, background(0, 1));
        Color rowColour = background(0, 0);
        assertNotEquals(jTable.getBackground(), rowColour);
        assertEquals(jTable.getSelectionBackground(), background(1, 0));

        // Forgetting row colours keeps the cell's own.
        renderer.clearRowColours();
        assertEquals(jTable.getBackground(), background(0, 0));
        assertEquals(Color.RED, background(0, 1));
    }
}
