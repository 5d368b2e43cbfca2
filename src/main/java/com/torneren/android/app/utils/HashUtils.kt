/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the 32-byte digest as 64 lowercase hex
 * characters, two per byte.
 */
package com.torneren.android.app.utils

import java.security.MessageDigest

object HashUtils {

     fun getSHA256(data : String) : String{
          val bytes = data.toByteArray()
          val digest = MessageDigest.getInstance("SHA-256")
          val hash = digest.digest(bytes)

          var hash_result = ""
          hash.forEach { byte ->  hash_result += String.format("%02x", byte)}

          return hash_result
     }
}
