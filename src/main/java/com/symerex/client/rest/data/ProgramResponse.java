package com.symerex.client.rest.data;

import java.util.List;

/** The answer of the programs call: the programs found, in the order the backend sends them. */
public class ProgramResponse {
    public List<ProgramData> programs;
}
