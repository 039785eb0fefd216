/*
 * Keeps a per-profile list of recent search queries inside the local profiles stored in
 * preferences, always acting on the profile that is active at call time. Each change reads the
 * stored profiles, edits the matching entry and writes them back, then passes the resulting list
 * to the optional listener. With no active profile, every method does nothing or returns an empty
 * list.
 */
package app.profile.search

import app.content.Preferences
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfiles

class SearchHistory constructor(private val profileManager: ProfileManager, private val sharedPrefsManager: Preferences, private val listener: SearchListener?) {

    /**
     * Moves or inserts the query at the front and caps the list at six: adding "g" to
     * [a,b,c,d,e,f] gives seven items, and removing index 6 then leaves [g,a,b,c,d,e].
     */
    fun addRecentSearch(query: String) {
        val activeProfile = profileManager.activeProfile
        if (activeProfile != null) {
            val activeProfileId = activeProfile.profile_id
            var localProfiles: LocalProfiles? = sharedPrefsManager.localProfiles
            if (localProfiles == null) {
                localProfiles = LocalProfiles()
            }
            var linkedProfileFound = false
            for (localProfileData in localProfiles!!.local_profiles) {
                // Profile ids match ignoring case, but the query lookup below is case-sensitive,
                // so "Cat" and "cat" are kept as separate entries.
                if (localProfileData.profile_id.equals(activeProfileId, ignoreCase = true)) {
                    linkedProfileFound = true
                    if (localProfileData.recent_searches.contains(query)) {
                        localProfileData.recent_searches.removeAt(localProfileData.recent_searches.indexOf(query))
                    }
                    localProfileData.recent_searches.add(0, query)
                    // Keep at most six recent searches
                    if (localProfileData.recent_searches.size > 6) {
                        localProfileData.recent_searches.removeAt(6)
                    }
                    if (listener != null) {
                        listener.onRecentSearchesLoaded(ArrayList(localProfileData.recent_searches))
                    }
                    if (listener != null) {
                        listener.onRecentSearchesLoaded(localProfileData.recent_searches)
                    }
                    break
                }
            }

            // The first search for this profile creates its entry holding only the query.
            if (!linkedProfileFound) {
                val localProfileData = LocalProfileData()
                localProfileData.profile_id = activeProfileId
                localProfileData.recent_searches.add(query)
                if (listener != null) {
                    listener.onRecentSearchesLoaded(localProfileData.recent_searches)
                }
                localProfiles.local_profiles.add(localProfileData)
            }
            // The profiles are saved back in every case, both after editing an entry and after
            // adding one.
            sharedPrefsManager.localProfiles = localProfiles
        }
    }

    /**
     * Returns the stored list itself rather than a copy, or an empty list when there is no active
     * profile, no stored profiles or no matching entry.
     */
    fun getRecentSearches(): List<String> {
        var searches: List<String> = ArrayList()
        val activeProfile = profileManager.activeProfile
        if (activeProfile != null) {
            val localProfiles = sharedPrefsManager.localProfiles
            if (localProfiles != null) {
                for (localProfileData in localProfiles.local_profiles) {
                    if (localProfileData.profile_id.equals(activeProfile.profile_id, ignoreCase = true)) {
                        searches = localProfileData.recent_searches
                        break
                    }
                }
            }
        }
        return searches
    }

    fun clearRecentSearches() {
        val activeProfile = profileManager.activeProfile
        if (activeProfile != null) {
            val localProfiles = sharedPrefsManager.localProfiles
            if (localProfiles != null) {
                val profileData: LocalProfileData? = localProfiles.local_profiles.find {
                    item ->
                    item?.profile_id.equals(activeProfile.profile_id, true)
                }

                // With no entry for the active profile, nothing is saved and the listener is not
                // called.
                profileData ?: return
                profileData.recent_searches.clear()
                sharedPrefsManager.localProfiles = localProfiles

                if (listener != null) {
                    listener.onRecentSearchesLoaded(profileData.recent_searches)
                }
            }
        }
    }
}
