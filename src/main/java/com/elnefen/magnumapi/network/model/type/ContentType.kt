package com.elnefen.magnumapi.network.model.type

/**
 * Content types, by their JSON names.
 */
enum class ContentType {
    article,
    author,
    footer_ad,
    gallery,
    graf,
    html,
    image,
    link,
    listicle,
    livevideo,
    mrec,
    related,
    unknown,
    video,
    webview
}
