package enode.common.generic;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box whose popup list is as wide as its widest item, even when the box is narrower, as in
 * a narrow table column. The popup takes its width from getSize, which is widened outside layout.
 */
public class AutoWideningComboBox extends JComboBox<Object> {

    private boolean layingOut = false;

    @Override
    public void doLayout() {
        layingOut = true;
        try {
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    @Override
    public Dimension getSize() {
        Dimension size = super.getSize();
        if (!layingOut) {
            size.width = Math.max(size.width, getPreferredSize().width);
        }
        return size;
    }
}
