package dradatra.library.base;

/**
 * A list item that tells the adapter which view type shows it.
 */
public interface ItemViewable {
    int getItemViewType();
}
