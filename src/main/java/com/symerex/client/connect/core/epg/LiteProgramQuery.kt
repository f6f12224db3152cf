package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.liteEpg.LiteProgramData

/** A request for the full details of the program that a lite guide entry stands for. */
class LiteProgramQuery(val liteProgram: LiteProgramData)
