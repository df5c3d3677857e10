/*
 * Three-part version number with two formats. For example, 2.1.3 becomes "2.1" from
 * toVersionString and "2.1.3" from toDevVersionString.
 */
package io.toio.android.update.domain.model

import java.io.Serializable

data class ToioVersion(
    val major: Int,
    val minor: Int,
    val patch: Int
                      ) : Serializable {

    fun toVersionString(): String {
        return "$major.$minor"
    }


    fun toDevVersionString(): String {
        return "$major.$minor.$patch"
    }
}
