package d.a.a.a.b.tiles

class SeasonSummary(@JvmField var name: String,
                    var count: Int,
                    @JvmField val hasPlayableEpisodes: Boolean) {

    // Seasons are identified by name only; the other object must be a season
    override fun equals(other: Any?): Boolean {
        return this.name == (other as SeasonSummary).name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "SeasonModelData(" + "name=" + name + ", " + "count=" + count + ", " + "hasPlayableEpisodes=" + hasPlayableEpisodes + ")"
    }
}
