package com.symerex.client.connect.core.epg;

import com.symerex.client.rest.data.ProgramData;

import java.util.Objects;

/**
 * One program of the guide, around the backend's ProgramData. Two entries are equal when they
 * stand for the same airing: the same program id starting at the same time.
 */
public class EpgProgramEntry {

    public final ProgramData program;
    /** The same program, under the name the inline info presenter reads it by. */
    public final ProgramData data;

    public EpgProgramEntry(ProgramData program) {
        this.program = program;
        this.data = program;
    }

    /**
     * An entry for a series' airing known only by its start time, name and ids (the inline
     * module's series program, CymeVanPresenter): the program data holds just these.
     */
    public EpgProgramEntry(long startTime, String name, String programId, String seriesId) {
        this(new ProgramData());
        program.start_time = startTime;
        program.name = name;
        program.id = programId;
        program.series_id = seriesId;
    }

    public ProgramData getProgramData() {
        return program;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EpgProgramEntry)) {
            return false;
        }
        ProgramData that = ((EpgProgramEntry) other).program;
        if (program == null || that == null) {
            return program == that;
        }
        return program.start_time == that.start_time && Objects.equals(program.id, that.id);
    }

    @Override
    public int hashCode() {
        return program == null ? 0 : Objects.hash(program.id, program.start_time);
    }
}
