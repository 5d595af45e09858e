package channels

enum class SystemOverlay(@JvmField val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom"),
    ;

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): SystemOverlay =
            entries.firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such SystemUiOverlay: $encodedName")
    }
}

enum class IconBrightness(@JvmField val encodedName: String) {
    DARK("Brightness.dark"),
    LIGHT("Brightness.light"),
    ;

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): IconBrightness =
            entries.firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such Brightness: $encodedName")
    }
}
