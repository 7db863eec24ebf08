package net.belrivex;

/**
 * Decides which entries a filtered list shows.
 */
public interface ListFilter {
	/**
	 * True keeps the element in the list.
	 */
	boolean accept(Object element);
}
