package beldetia.struc.sgroup;

/**
 * An S-group that can be shown expanded or contracted.
 */
public interface Expandable {

    /** @return true if the group changed */
    boolean expand(int opts);

    /** @return true if the group changed */
    boolean contract(int opts);

    boolean isExpanded();
}
