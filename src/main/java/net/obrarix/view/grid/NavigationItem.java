/*
 * Holds a grid's column count, row count and spacing, all fixed when built, plus a selected flag
 * that starts false and is the only state that can change.
 */
package net.obrarix.view.grid;

public final class NavigationItem {
	
	private final int columns;
	private final int rows;
	private final int spacing;
	private boolean selected;
	
	public NavigationItem(int columns, int rows, int spacing) {
		this.columns = columns;
		this.rows = rows;
		this.spacing = spacing;
	}

	public final int getSpacing() {
		return spacing;
	}

	public final int getColumns() {
		return columns;
	}

	public final int getRows() {
		return rows;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
}
