/*
 * Bundles a file name, a content type and raw bytes into one value.
 */
package app.bellatra

internal data class AvatarUpload(
    val fileName: String,
    val contentType: String,
    val bytes: ByteArray,
)
