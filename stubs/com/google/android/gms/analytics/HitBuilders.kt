// Stand-in for the Google Analytics hit builders (Play services analytics, whose implementation no
// registry serves): each builder collects the values set on it into the map that build() returns.
package com.google.android.gms.analytics

class HitBuilders {

    open class HitBuilder<T : HitBuilder<T>> {
        private val params = HashMap<String, String>()

        @Suppress("UNCHECKED_CAST")
        protected fun set(key: String, value: String?): T {
            if (value != null) params[key] = value
            return this as T
        }

        fun setCustomDimension(index: Int, dimension: String?): T = set("dimension$index", dimension)

        fun setCampaignParamsFromUrl(utmParams: String?): T = set("campaignUrl", utmParams)

        /**
         * The map has plain keys like "category" and "dimension1" and no hit type, unlike the
         * library, whose hits use keys like "&ec" and "&cd1" plus "&t".
         */
        fun build(): Map<String, String> = HashMap(params)
    }

    class ScreenViewBuilder : HitBuilder<ScreenViewBuilder>()

    class EventBuilder : HitBuilder<EventBuilder>() {
        fun setCategory(category: String?): EventBuilder = set("category", category)

        fun setAction(action: String?): EventBuilder = set("action", action)

        fun setLabel(label: String?): EventBuilder = set("label", label)

        fun setValue(value: Long): EventBuilder = set("value", value.toString())
    }

    class TimingBuilder : HitBuilder<TimingBuilder>() {
        fun setCategory(category: String?): TimingBuilder = set("category", category)

        fun setValue(value: Long): TimingBuilder = set("value", value.toString())

        fun setVariable(variable: String?): TimingBuilder = set("variable", variable)

        fun setLabel(label: String?): TimingBuilder = set("label", label)
    }
}
