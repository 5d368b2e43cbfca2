/*
 * Content with no fields of its own whose type is set to ContentType.mrec on construction.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.type.ContentType

class Mrec : Content() {
    init {
        type = ContentType.mrec
    }
}
