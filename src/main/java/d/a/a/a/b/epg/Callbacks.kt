package d.a.a.a.b.epg

interface Callbacks {
    /**
     * A single no-argument action; it returns no result to the caller.
     */
    interface Action {
        fun execute()
    }

    /**
     * Runs before the EPG database is reset, so pending loads can stop first.
     */
    fun interface ActionListener {
        fun onAction()
    }

}
