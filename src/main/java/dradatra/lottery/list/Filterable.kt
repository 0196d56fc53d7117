/*
 * Lets a list component expose an integer filter that callers read and set.
 */
package dradatra.lottery.list

interface Filterable {

    var filter: Int

}
