/*
 * Every field is nullable, so a style can set some bar properties and leave the rest null; as a
 * data class, two styles with equal fields are equal.
 */
package chrome

import channels.IconBrightness

data class SystemBarsStyle(
    val statusBarColor: Int?,
    val statusBarIconBrightness: IconBrightness?,
    val statusBarContrastEnforced: Boolean?,
    val navigationBarColor: Int?,
    val navigationBarIconBrightness: IconBrightness?,
    val navigationBarDividerColor: Int?,
    val navigationBarContrastEnforced: Boolean?,
)
