/*
 * Holds one row's values, read per column through get and written through put, which notifies
 * registered PropertyChangeListeners of real changes only. get returns what the row displays, so a
 * row with map offset disabled reports "-" instead of its stored offset. Because put compares
 * get's result before and after, storing an offset in such a row does update mapOffset, but no
 * listener is told. mapOffsetComplete is only stored here and is set through its setter.
 */
package mivira;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * One row of a TableManager61850 table. The data type and exchange type come from the associated
 * point and are not changed through the table.
 */
public class ENodeTableRowInformation61850 {

    private final Object associatedPoint;
    private String tag;
    private String description;
    public final String associatedPointDataType;
    public final String associatedPointtExchangeType;
    private final boolean enableMapOffset;
    private String mapOffset;
    /**
     * Boxed, so it stays null until setMapOffsetComplete is first called.
     */
    private Boolean mapOffsetComplete;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public ENodeTableRowInformation61850(Object associatedPoint, String tag, String description, String associatedPointDataType,
            String associatedPointtExchangeType, boolean enableMapOffset, String mapOffset) {
        this.associatedPoint = associatedPoint;
        this.tag = tag;
        this.description = description;
        this.associatedPointDataType = associatedPointDataType;
        this.associatedPointtExchangeType = associatedPointtExchangeType;
        this.enableMapOffset = enableMapOffset;
        this.mapOffset = mapOffset;
    }

    public Object get(EnumTableColumns61850 column) {
        switch (column) {
            case TAG:
                return tag;
            case DESCRIPTION:
                return description;
            case DATA_TYPE:
                return associatedPointDataType;
            case EXCHANGE_TYPE:
                return associatedPointtExchangeType;
            default:
                // A row with map offset disabled shows "-" in its map offset cell.
                return enableMapOffset ? mapOffset : "-";
        }
    }

    /**
     * Stores TAG, DESCRIPTION or MAP_OFFSET and tells the listeners, except the one that made the
     * change (null tells every listener). DATA_TYPE and EXCHANGE_TYPE are left as they are.
     */
    public void put(EnumTableColumns61850 column, Object value, PropertyChangeListener changedBy) {
        // Read before the switch, so it holds the displayed value, which is "-" for a row with map
        // offset disabled.
        Object oldValue = get(column);
        switch (column) {
            case TAG:
                // A null value throws NullPointerException here, leaving the row unchanged.
                tag = value.toString();
                break;
            case DESCRIPTION:
                description = value.toString();
                break;
            case MAP_OFFSET:
                mapOffset = value.toString();
                break;
            default:
                return;
        }
        Object newValue = get(column);
        // Writing "4" over "4" ends here with no event, as does any offset written into a row with
        // map offset disabled.
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(this, column.name(), oldValue, newValue);
        // The listeners are called one by one, instead of through firePropertyChange, so that
        // changedBy can be skipped; it is matched by identity.
        for (PropertyChangeListener listener : propertyChangeSupport.getPropertyChangeListeners()) {
            if (listener != changedBy) {
                listener.propertyChange(event);
            }
        }
    }

    public boolean getEnableMapOffset() {
        return enableMapOffset;
    }

    /**
     * Gives the stored offset even when map offset is disabled, unlike get, which gives "-" in
     * that case.
     */
    public String getMapOffset() {
        return mapOffset;
    }

    public Object getAssociatedPoint() {
        return associatedPoint;
    }

    public Boolean getMapOffsetComplete() {
        return mapOffsetComplete;
    }

    public void setMapOffsetComplete(Boolean mapOffsetComplete) {
        this.mapOffsetComplete = mapOffsetComplete;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
