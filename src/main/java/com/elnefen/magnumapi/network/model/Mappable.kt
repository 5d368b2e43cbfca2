package com.elnefen.magnumapi.network.model

/**
 * Marks the fields of an ApiMappable whose "$dewy-..." placeholder values map() fills in.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Mappable
