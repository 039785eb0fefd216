package app.recordings.manage

import c0.p
import c0.e0.n
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse

class ProgramsExtractor2 : n<ProgramResponse, p<ProgramData>> {
    override fun call(response: ProgramResponse): p<ProgramData> {
        // The response's program list is handed over as is, with no filtering here.
        return p.a(response.programs)
    }

    companion object {
        val INSTANCE = ProgramsExtractor2()
    }
}
