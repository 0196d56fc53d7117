/*
 * Lets a type receive the text that a search matched.
 */
package dradatra.lottery.list.search

interface MatchedTextable {
    fun setMatchedText(matchedText: String)
}
