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

	/**
	 * Every episode, playable ones first then upcoming ones, in one list that callers may reorder in
	 * place (app.content3.ContentMapper kind 7 sorts it by start); built on first read.
	 */
	val episodes: MutableList<ContentData> by lazy { ArrayList(playableEpisodes + upcomingEpisodes) }

}
