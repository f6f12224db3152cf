package com.symerex.client.rest.data.sharedref;

import java.util.List;

/** The answer of the shared reference details call: the requested references with their assets. */
public class SharedRefDetailsResponse {
    public List<SharedRef> shared_refs;
}
