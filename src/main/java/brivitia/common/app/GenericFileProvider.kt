/*
 * Subclasses AndroidX FileProvider with no overrides, so all its behaviour is inherited.
 */
package brivitia.common.app

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
