/*
 * FileProvider subclass with no added behaviour, for sharing files by content URI.
 */
package brivitia.commonprinter

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
