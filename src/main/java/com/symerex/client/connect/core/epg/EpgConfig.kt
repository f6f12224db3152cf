package com.symerex.client.connect.core.epg

import app.epg.programs.ProgramGuideLoader

/** The guide's search settings from the client config. */
class EpgConfig private constructor() {

	/** The guide search window in seconds (filter_result_timeslice_v2, 3 hours when unset). */
	val timeslice: Long
		get() = ProgramGuideLoader.WindowLoader.getTimesliceSeconds()

	companion object {
		private val INSTANCE = EpgConfig()

		@JvmStatic
		fun getInstance(): EpgConfig = INSTANCE
	}
}
