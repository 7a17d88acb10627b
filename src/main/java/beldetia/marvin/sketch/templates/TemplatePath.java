/*
 * Represents a chain of TemplateSets from root to leaf as a backward-linked list: each node holds
 * its last component and its parent path. Counting, indexing and getPath walk the parent links, so
 * their cost grows with depth. Equality compares components pairwise from the leaf upward, and the
 * hash uses only the last component.
 */
package beldetia.marvin.sketch.templates;

public class TemplatePath {

	private TemplatePath parentPath;
	private transient TemplateSet lastComponent;


	public TemplatePath(TemplateSet[] path) {
		if (path == null || path.length == 0) {
			throw new IllegalArgumentException("path in TemplatePath must be non null and not empty.");
		}
		// The array's last element becomes this node, and the earlier elements build the parent
		// chain through the depth constructor.
		lastComponent = path[path.length - 1];
		if (path.length > 1) {
			parentPath = new TemplatePath(path, path.length - 1);
		}
	}


	public TemplatePath(TemplateSet singlePath) {
		if (singlePath == null) {
			throw new IllegalArgumentException("path in TemplatePath must be non null.");
		}

		lastComponent = singlePath;
		parentPath = null;
	}


	protected TemplatePath(TemplatePath parent, TemplateSet element) {
		if (element == null) {
			throw new IllegalArgumentException("path in TemplatePath must be non null.");
		}
		parentPath = parent;
		lastComponent = element;
	}


	/**
	 * Builds the path of the first depth elements; e.g. for [a, b, c] and depth 2 the node holds b
	 * with parent a, so depth must be at least 1.
	 */
	protected TemplatePath(TemplateSet[] path, int depth) {
		lastComponent = path[depth - 1];
		if (depth > 1) {
			parentPath = new TemplatePath(path, depth - 1);
		}
	}


	public Object[] getPath() {
		int pathLength = getPathCount();
		// pathLength is decremented after sizing the array so it starts at the last slot, and the
		// walk fills from the end toward index 0.
		Object[] result = new Object[pathLength--];
		TemplatePath tp = this;
		while (tp != null) {
			result[pathLength--] = tp.lastComponent;
			tp = tp.parentPath;
		}
		return result;
	}


	public TemplateSet getLastPathComponent() {
		return this.lastComponent;
	}


	public int getPathCount() {
		int result = 0;
		TemplatePath tp = this;
		while (tp != null) {
			result++;
			tp = tp.parentPath;
		}
		return result;
	}


	/**
	 * Index 0 is the root; e.g. on a path of 3, element 0 is reached by walking two parents up.
	 */
	public Object getPathComponent(int element) {
		int pathLength = getPathCount();
		if (element < 0 || element >= pathLength) {
			throw new IllegalArgumentException("Index " + element + " is out of the specified range");
		}

		TemplatePath tp = this;
		for (int i = pathLength - 1; i != element; i--) {
			tp = tp.parentPath;
		}
		return tp.lastComponent;
	}


	public TemplatePath getParentPath() {
		return parentPath;
	}


	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof TemplatePath) {
			TemplatePath oTP = (TemplatePath)o;

			if (getPathCount() != oTP.getPathCount()) {
				return false;
			}

			TemplatePath tp = this;
			while (tp != null) {
				// The counts were checked equal, so both chains end at the same step and oTP does
				// not become null early.
				if (!tp.lastComponent.equals(oTP.lastComponent)) {
					return false;
				}
				tp = tp.parentPath;
				oTP = oTP.parentPath;
			}
			return true;
		}
		return false;
	}


	@Override
	public int hashCode() {
		// Equal paths share a last component, so hashing only that component stays consistent with
		// equals.
		return this.lastComponent.hashCode();
	}
}
