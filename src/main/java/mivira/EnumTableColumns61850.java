package mivira;

/**
 * The columns of a TableManager61850 table. The model column index is the ordinal.
 */
public enum EnumTableColumns61850 {

    TAG("Tag", "Tag of the %s point"),
    DESCRIPTION("Description", "Description of the %s point"),
    DATA_TYPE("Data Type", "Data type of the %s point"),
    EXCHANGE_TYPE("Exchange Type", "How the %s point is exchanged"),
    MAP_OFFSET("Map Offset", "Offset of the %s point in its map");

    public static final EnumTableColumns61850[] values = values();

    private final String title;
    private final String toolTip;

    EnumTableColumns61850(String title, String toolTip) {
        this.title = title;
        this.toolTip = toolTip;
    }

    public String getTitle() {
        return title;
    }

    public String getToolTip(boolean client) {
        return String.format(toolTip, client ? "client" : "server");
    }

    // The exchange type is only shown on a client's table.
    public boolean isDisplayed(ENodeTableAttributes61850 tableAttributes) {
        return this != EXCHANGE_TYPE || tableAttributes.isClient();
    }

    public static EnumTableColumns61850 fromOrdinal(int ordinal) {
        return values[ordinal];
    }
}
