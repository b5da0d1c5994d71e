// Replacement for the audio player library's track model, which no registry here serves: the
// members this app calls, written for it.
package com.example.jean.jcplayer.model;

/**
 * One track of the player's playlist: title, file path, place in the playlist, duration in ms and
 * album id (for its album art).
 */
public class JcAudio {
    private String title;
    private String path;
    private int position;
    private final long duration;
    private final long albumId;

    public JcAudio(String title, String path, int position, long duration, long albumId) {
        this.title = title;
        this.path = path;
        this.position = position;
        this.duration = duration;
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public long getAlbumId() {
        return albumId;
    }
}
