/*
 * String extensions for nullable-safe Uri parsing, first-digit lookup, URL editing with OkHttp's
 * HttpUrl and HTML-to-Spanned conversion. The URL helpers return the receiver unchanged when it
 * fails to parse or the builder throws. fromHtml turns newlines into break tags before parsing.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned

import com.torneren.android.app.utils.HtmlListTagHandler

import okhttp3.HttpUrl

/**
 * Custom tag names that replaceBrokenHtmlListTags puts in place of ul, ol and li, for
 * HtmlListTagHandler to handle.
 */
const val REPLACEMENT_UL = "htv_ul"
const val REPLACEMENT_OL = "htv_ol"
const val REPLACEMENT_LI = "htv_li"

/**
 * A null receiver or a string with no digit gives null; "ab3c7" gives "3".
 */
val String?.firstDigit: String?
   get() = this?.firstOrNull { it.isDigit() }?.toString()

fun String?.asUri(): Uri {
   // Null becomes an empty string, so Uri.parse always gets a non-null argument.
   return Uri.parse(this ?: "")
}

fun String.changeUrlHostTo(newHost: String): String {
   var urlToReturn = this

   val httpUrl = HttpUrl.parse(this)
   if (httpUrl != null) {
      try {
         urlToReturn = httpUrl.newBuilder().host(newHost).build().toString()
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   return urlToReturn
}

fun String.addGETParam(newParam: String, newParamValue: String? = null): String {
   var urlToReturn = this

   val httpUrl = HttpUrl.parse(this)
   if (httpUrl != null) {
      try {
         urlToReturn = httpUrl.newBuilder()
            .addQueryParameter(newParam, newParamValue)
            .build()
            .toString()
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   return urlToReturn
}

fun String?.fromHtml(): Spanned {
   val finalHtml = (this ?: "").replace("\n", "<br />")

   // Only this branch renames list tags; the older path passes the original tag names to the
   // handler.
   return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Html.fromHtml(finalHtml.replaceBrokenHtmlListTags(), Html.FROM_HTML_MODE_LEGACY, null, HtmlListTagHandler())
   } else {
      Html.fromHtml(finalHtml, null, HtmlListTagHandler())
   }
}

/**
 * Workaround for Android Html parsing of list tags.
 * We rename the list tags (those starting with `<ul`, `<ol` and `<li`) to custom tag names
 * so they are handled by our own tag handler.
 */
fun String.replaceBrokenHtmlListTags(): String {
   // Opening tags match by prefix so attributes are kept: <ul class="x"> becomes <htv_ul
   // class="x">.
   return this.replace("<ul", "<$REPLACEMENT_UL")
      .replace("</ul>", "</$REPLACEMENT_UL>")
      .replace("<ol", "<$REPLACEMENT_OL")
      .replace("</ol>", "</$REPLACEMENT_OL>")
      .replace("<li", "<$REPLACEMENT_LI")
      .replace("</li>", "</$REPLACEMENT_LI>")
}
