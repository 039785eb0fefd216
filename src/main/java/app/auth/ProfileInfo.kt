/*
 * Supplies the current profile's id, its admin status and an external IP.
 */
package app.auth

interface ProfileInfo {

    fun isAdminProfile() : Boolean

    fun getCurrentProfileId() : String

    fun getCurrentExternalIp() : String

}
