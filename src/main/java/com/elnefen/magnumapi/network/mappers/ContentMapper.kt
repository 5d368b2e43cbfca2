/*
 * Turns a content response into its Content, or throws ApiParseException when no content is
 * present. The response's own content object is changed in place. Graffed content also loses its
 * typeless grafs and gets its dateline added to its first text graf.
 */
package com.elnefen.magnumapi.network.mappers

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.dewy.ContentDataResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.exception.ApiParseException
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.Graf
import com.elnefen.magnumapi.network.model.content.GraffedContent
import com.elnefen.magnumapi.network.model.type.ContentType

object ContentMapper : BaseMapper<ContentDataResponse, Content> {
    @Throws(ApiException::class)
    override fun map(source: ContentDataResponse): Content {
        val content = source.content ?: throw ApiParseException("null content in response")

        // The last nav context entry wins, and a null, empty or blank result gives "News"; for
        // example ["Home", "Sports"] gives Sports.
        content.section = source.meta?.nav_context?.lastOrNull().orEmpty().ifBlank { "News" }
        content.meta = source.meta

        when (content) {
            is GraffedContent -> content.apply {
                sanitizeGrafs(content)
                injectDateline(content)
            }
        }

        return content
    }

    private fun sanitizeGrafs(content: GraffedContent) {
        content.grafs = content.grafs.makeSafe().filter { it.type != null }
    }

    private fun injectDateline(article: GraffedContent) {
        if (article.dateline.isNullOrBlank()) return

        // Only the first Graf of type graf is prefixed: dateline PARIS with text Hi gives
        // <strong>PARIS&nbsp;&mdash;&nbsp;</strong>Hi, and mapping the same object twice adds the
        // prefix twice.
        article.grafs?.filter { it?.type == ContentType.graf }?.mapNotNull { it as? Graf }?.firstOrNull()?.apply {
            text = "<strong>${article.dateline}&nbsp;&mdash;&nbsp;</strong>${text}"
        }
    }
}
