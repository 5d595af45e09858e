/*
 * Four outcomes an access filter can give; INDECISIVE defers to the next filter.
 */
package access

enum class FilterResult { ALLOW, INDECISIVE, BLOCK_INACCESSIBLE, BLOCK_ALL }
