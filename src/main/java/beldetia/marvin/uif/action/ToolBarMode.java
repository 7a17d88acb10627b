package beldetia.marvin.uif.action;

/**
 * Specifies how the items appear in a toolbar. The allowed values are: {@link #SHOW_ICON_ONLY},
 * {@link #SHOW_ICON_AND_LABEL} and {@link #SHOW_LABEL_ONLY}.
 *
 */
public final class ToolBarMode {
	
	private String name;
	
	/**
	 * Private, so these three constants are the only instances of this final class, and they can
	 * be compared by identity.
	 */
	private ToolBarMode(String name){
		this.name = name;
	}
	 
	
	/** only icon is visible. */
	public static final ToolBarMode SHOW_ICON_ONLY = new ToolBarMode("showIconOnly");
	/** icon and text is visible. */
	public static final ToolBarMode SHOW_ICON_AND_LABEL = new ToolBarMode("showIconAndLabel");
	/** only text is visible. */
	public static final ToolBarMode SHOW_LABEL_ONLY = new ToolBarMode("showLabelOnly");

	public String toString() {
		return name;
	}
}
