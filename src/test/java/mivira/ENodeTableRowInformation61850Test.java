/*
 * Checks that put skips the listener named as the changer, stays silent when nothing changes, and
 * leaves the data type alone.
 */
package mivira;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ENodeTableRowInformation61850Test {

    @Test
    public void putTellsEveryListenerButTheOneThatMadeAChange() {
        ENodeTableRowInformation61850 row = new ENodeTableRowInformation61850("p0", "A", "Alarm", "INT16", "Report", true, "0");
        List<String> told = new ArrayList<>();
        PropertyChangeListener maker = evt -> told.add("maker " + evt.getPropertyName());
        row.addPropertyChangeListener(maker);
        row.addPropertyChangeListener(evt -> told.add("other " + evt.getPropertyName() + " " + evt.getNewValue()));

        // The first put changes "0" to "4" and reaches only the other listener; the second repeats
        // "4" and reaches none; the DATA_TYPE put is ignored; the TAG put, with null as changer,
        // reaches both listeners in the order they were added.
        row.put(EnumTableColumns61850.MAP_OFFSET, "4", maker);
        row.put(EnumTableColumns61850.MAP_OFFSET, "4", null);
        row.put(EnumTableColumns61850.DATA_TYPE, "REAL32", null);
        row.put(EnumTableColumns61850.TAG, "B", null);

        assertEquals("[other MAP_OFFSET 4, maker TAG, other TAG B]", told.toString());
        assertEquals("INT16", row.get(EnumTableColumns61850.DATA_TYPE));
    }
}
