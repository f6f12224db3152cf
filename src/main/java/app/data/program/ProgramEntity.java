/*
 * Holds one program row as plain mutable fields. Each of the fifteen fields has a setter and no
 * getter in this class, and every field stays at its default (null, 0 or false) until its setter
 * runs.
 */
package app.data.program;

import java.util.List;

/**
 * One row of the EPG database's LITE_PROGRAM_DATA table: a program of a guide batch, as ProgramDao
 * reads it back (_id, batchId, id, name, startTime, endTime, category, childProtectionRating,
 * genreList, channelId, isRepeat, seriesId, seriesName, subcategory, programIdWithBatchId).
 */
public class ProgramEntity {
    /**
     * In the listed column order this field stands where _id does.
     */
    private long id;
    private String batchId;
    /**
     * Stands where the listed column id does, between batchId and name, so the program's own id is
     * kept here rather than in the id field.
     */
    private String roomId;
    private String name;
    private long startTime;
    private long endTime;
    /**
     * category and genre are lists, so one program can carry several values of each.
     */
    private List<String> category;
    private String rating;
    private List<String> genre;
    private String channelId;
    /**
     * Stands where the listed isRepeat column does, and is false until set.
     */
    private boolean repeat;
    private String seriesId;
    private String seriesName;
    private String subcategory;
    private String programIdWithBatchId;

    public void setId(long id) { this.id = id; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public void setName(String name) { this.name = name; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setCategory(List<String> category) { this.category = category; }
    public void setRating(String rating) { this.rating = rating; }
    public void setGenre(List<String> genre) { this.genre = genre; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setRepeat(boolean repeat) { this.repeat = repeat; }
    public void setSeriesId(String seriesId) { this.seriesId = seriesId; }
    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }
    public void setSubcategory(String subcategory) { this.subcategory = subcategory; }
    public void setProgramIdWithBatchId(String programIdWithBatchId) { this.programIdWithBatchId = programIdWithBatchId; }
}
