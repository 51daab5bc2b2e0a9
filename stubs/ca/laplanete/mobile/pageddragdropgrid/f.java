package ca.laplanete.mobile.pageddragdropgrid;

/**
 * Stands in for the listener of the PagedDragDropGrid library (not on Maven Central), under the name
 * the code uses: told when the user has finished rearranging the grid (com.icbc.view.DragGridView).
 */
public interface f {
	void a();
}
