/*
 * Maps encoded names from platform messages to SystemOverlay and IconBrightness constants through
 * one shared linear search over each enum's values.
 */
package channels

/** The constant of [E] whose encoded name is [value]; any other string throws NoSuchFieldException. */
@Throws(NoSuchFieldException::class)
internal inline fun <reified E : Enum<E>> decodeEnum(value: String, encodedName: (E) -> String): E =
    enumValues<E>().firstOrNull { encodedName(it) == value } ?: throw NoSuchFieldException("No such ${E::class.simpleName}: $value")

/**
 * fromValue("SystemUiOverlay.top") returns TOP_OVERLAYS; the constant's own name "TOP_OVERLAYS" is
 * not accepted and throws.
 */
enum class SystemOverlay(@JvmField val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom"),
    ;

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): SystemOverlay = decodeEnum(encodedName) { it.encodedName }
    }
}

/**
 * Decoded the same way: "Brightness.dark" gives DARK, while "dark" throws NoSuchFieldException.
 */
enum class IconBrightness(@JvmField val encodedName: String) {
    DARK("Brightness.dark"),
    LIGHT("Brightness.light"),
    ;

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): IconBrightness = decodeEnum(encodedName) { it.encodedName }
    }
}
