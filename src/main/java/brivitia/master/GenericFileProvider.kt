package brivitia.master

import androidx.core.content.FileProvider

/**
 * Plain [FileProvider] subclass with no behaviour of its own.
 */
class GenericFileProvider: FileProvider() {

}
