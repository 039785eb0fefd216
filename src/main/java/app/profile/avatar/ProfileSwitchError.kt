/*
 * Couples the profile id of a failed switch with the error it raised.
 */
package app.profile.avatar

data class ProfileSwitchError(val profileId: String, val error: Throwable)
