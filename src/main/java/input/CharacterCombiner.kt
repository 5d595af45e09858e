/*
 * Holds one pending dead-key accent between calls and merges it into the next ordinary character.
 */
package input

import android.view.KeyCharacterMap

/** Combines a dead-key accent with the character typed after it. */
class CharacterCombiner {
    private var pendingAccent = 0

    fun applyCombiningCharacter(codePoint: Int): Char? {
        // Zero means no character, and the pending accent is left as it is.
        if (codePoint == 0) return null
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val accent = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            // Two dead keys in a row merge into one accent through getDeadChar; if they do not
            // combine, the result of 0 clears the pending accent.
            pendingAccent = if (pendingAccent != 0) KeyCharacterMap.getDeadChar(pendingAccent, accent) else accent
            return null
        }
        var result = codePoint
        if (pendingAccent != 0) {
            val combined = KeyCharacterMap.getDeadChar(pendingAccent, codePoint)
            // If no combination exists, getDeadChar returns 0 and the plain character is kept; the
            // accent is dropped either way.
            if (combined > 0) result = combined
            pendingAccent = 0
        }
        return result.toChar()
    }
}
