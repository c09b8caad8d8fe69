package mivira;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows a client's or a server's table of a few points: java mivira.TableManager61850Example client|server
 */
public class TableManager61850Example {

    public static void main(String[] args) {

        boolean client = args.length > 0 && args[0].equals("client");
        SwingUtilities.invokeLater(() -> {
            // A client produces client points; a server does not.
            TableManager61850 tableManager = new TableManager61850(new ENodeTableAttributes61850(client, client));

            ArrayList<ENodeTableRowInformation61850> rows = new ArrayList<>();
            // The first two share a tag and a map offset, so they show a conflict.
            rows.add(new ENodeTableRowInformation61850("LD0/MMXU1.TotW.mag.i", "TotW", "Total power", "INT32", "Report", true, "0"));
            rows.add(new ENodeTableRowInformation61850("LD0/MMXU1.TotVAr.mag.i", "TotW", "Total reactive power", "INT32", "Report", true, "0"));
            rows.add(new ENodeTableRowInformation61850("LD0/XCBR1.Pos.stVal", "Pos", "Breaker position", "INT16", "Poll", true, "3"));
            rows.add(new ENodeTableRowInformation61850("LD0/GGIO1.Ind1.stVal", "Ind1", "Alarm", "INT16", "Report", false, "0"));
            rows.add(new ENodeTableRowInformation61850(null, "Spare", "No point yet", "INT16", "Poll", true, "1"));
            tableManager.setTableRows(rows);

            JFrame frame = new JFrame("IEC 61850 " + (client ? "client" : "server") + " points");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tableManager.getPanel());
            frame.pack();
            frame.setVisible(true);
        });
    }
}
