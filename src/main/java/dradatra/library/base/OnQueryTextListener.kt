/*
 * Callback interface with one method that receives the changed query text.
 */
package dradatra.library.base

interface OnQueryTextListener {
    fun onQueryTextChange(newText: String)
}
