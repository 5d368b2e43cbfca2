package com.elnefen.magnumapi.network.model.content

/**
 * Detail content made of grafs (paragraphs and embedded items); entries may be null as parsed.
 */
abstract class GraffedContent(
        var grafs: List<Content?>? = null
) : DetailContent()
