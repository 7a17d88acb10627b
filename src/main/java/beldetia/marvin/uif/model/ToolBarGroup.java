package beldetia.marvin.uif.model;

/**
 * A toolbar: an item group with a button style and a place (anchor, row and
 * index; -1 where unset).
 */
public interface ToolBarGroup extends ItemGroup, Styled {

    String getAnchor();

    void setAnchor(String anchor);

    int getRow();

    void setRow(int row);

    int getIndex();

    void setIndex(int index);
}
