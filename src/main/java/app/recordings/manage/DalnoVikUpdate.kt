package app.recordings.manage

import com.symerex.client.rest.data.DalnoVik

/**
 * Holds the existing and the latest series recordings.
 */
data class DalnoVikUpdate(val existing: Collection<DalnoVik>, val latest: Collection<DalnoVik>)
