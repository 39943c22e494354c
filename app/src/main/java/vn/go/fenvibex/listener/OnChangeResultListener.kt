/*
 * Result callback whose two overloads default to no-ops, so an implementer overrides only the Int
 * or String one it needs.
 */
package vn.go.fenvibex.listener

interface OnChangeResultListener{
    fun onChange(result:Int?) {}
    fun onChange(result: String?) {}
}
