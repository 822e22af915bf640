/*
 * Deletes a file or a whole directory tree; a null file is ignored and the outcome is not
 * reported.
 */
package support

import java.io.File

object FileDeletion {
    @JvmStatic
    fun deleteRecursively(file: File?) {
        file?.deleteRecursively()
    }
}
