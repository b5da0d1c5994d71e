/*
 * Holds one track's MediaStore fields as given to the constructor; path and title can be read and
 * replaced in place, and duration can be read.
 */
package com.player.mr.model;

/**
 * A media file from MediaStore: path, title, album, artist, duration in ms and id.
 */
public class AudioFileList {
    private String data;
    private String title;
    private String album;
    private String artist;
    /**
     * Milliseconds, e.g. 180000 for a three-minute track.
     */
    private int duration;
    private long id;

    public AudioFileList(String data, String title, String album, String artist, int duration, long id) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }
}
