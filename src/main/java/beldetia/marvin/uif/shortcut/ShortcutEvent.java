package beldetia.marvin.uif.shortcut;

import java.util.EventObject;

/**
 * ShortcutEvent is a classical JFC event which fired when a shortcut is
 * added or removed.
 *
 */
public class ShortcutEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/** event type constant: modification type is shortcut added. */
	public static final int SHORTCUT_ADDED = 1;
	/** event type constant: modification type is shortcut removed. */
	public static final int SHORTCUT_REMOVED = 2;

	private int type;
	private String commandID;
	private Shortcut shortcut;

	/**
	 * ShortcutEvent constructor.
	 *
	 * @param shortcutScheme the ShortcutScheme involved in the event.
	 * @param type the type of the event one of SHORTCUT_ADDED or
	 * SHORTCUT_REMOVED.
	 * @param commandID the ID of the command.
	 * @param shortcut the Shortcut of the event.
	 */
	public ShortcutEvent(ShortcutScheme shortcutScheme, int type, String commandID, Shortcut shortcut)
	{
		// The scheme becomes the event source. EventObject rejects a null source, so a scheme is
		// required. For an event forwarded from a parent, the source is the child, while commandID
		// and shortcut are the parent's.
		super(shortcutScheme);

		// type is stored as given, without being checked against SHORTCUT_ADDED or
		// SHORTCUT_REMOVED.
		this.type = type;
		this.commandID = commandID;
		this.shortcut = shortcut;
	}

	/**
	 * Returns the type of this event. Possible types are declared as
	 * constants in the ShortcutEvent class.
	 *
	 * @return the type of this event.
	 */
	public int getType( )
	{
		return type;
	}

	/**
	 * Returns the ShortcutSet associated with this event.
	 *
	 * @return the ShortcutSet associated with this event (typecasted getSource()).
	 */
	public ShortcutScheme getShortcutScheme( )
	{
		// The cast holds because the only constructor takes a ShortcutScheme as source.
		return (ShortcutScheme) getSource();
	}

	/**
	 * Extracts the commandID which has been removed or added with this shortcut.
	 *
	 * @return the commandID involved in this event.
	 */
	public String getCommandID( )
	{
		return commandID;
	}

	/**
	 * Extract the shortcut which has been removed or added.
	 *
	 * @return the shortcut involved in this event.
	 */
	public Shortcut getShortcut( )
	{
		return shortcut;
	}
}
