package com.symerex.client.connect.core.datasources

import rx.Observable

/** Emits every entry of a fetched list as an item of its own */
internal val flattenResults: (List<*>) -> Observable<*> = { list -> Observable.from(list) }
