package app.series

import com.symerex.client.connect.core.datasources.ContentData

public class EpisodeLists {

	
	val playableEpisodes: List<ContentData>

	
	val upcomingEpisodes: List<ContentData>

	
	/**
	 * upcomingEpisodes is a new empty list here, never null.
	 */
	constructor(playableEpisodes: List<ContentData>) {
		this.playableEpisodes = playableEpisodes
		this.upcomingEpisodes = ArrayList()
	}
	
	constructor(playableEpisodes: List<ContentData>, upcomingEpisodes: List<ContentData>) {
		this.playableEpisodes = playableEpisodes
		this.upcomingEpisodes = upcomingEpisodes
	}

}
