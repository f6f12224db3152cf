/*
 * Value type for one menu entry: an id, a title id resolved through LocalizedStrings, and an icon
 * id that is drawn only when above zero. Equality and hashing use all three ints.
 */
package com.symerex.client.connect.mobile.menu

class MenuItem2(val id: Int, val titleId: Int, val iconId: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MenuItem2) {
            return false
        }

        val otherId: Int = other.id
        if (id != otherId) {
            return false
        }

        if (titleId != other.titleId) {
            return false
        }

        return iconId == other.iconId
    }

    /**
     * Combines the fields in base 31. For example, id 1, titleId 2 and iconId 3 give (1*31+2)*31+3
     * = 1026, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        return (id * 31 + titleId) * 31 + iconId
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MenuItem(id=")
        sb.append(id)
        sb.append(", titleId=")
        sb.append(titleId)
        sb.append(", iconId=")
        return sb.append(iconId).append(")").toString()
    }
}
